/*
 * Mutable record of one named parameter reading for a package, carrying a value, data and duration
 * types, a caller-supplied timestamp, a status and an uptime. Each constructor with arguments sets
 * status to "Not Processed" and takes uptime from TelemetryAgent's getElapsedRealtime at
 * construction, so creating one that way needs TelemetryAgent.getInstance() to be usable; setters
 * can change any field afterwards.
 */
package app.model;

import app.monitor.TelemetryAgent;

public class TelemetryData {

    /**
     * No constructor assigns id, so it stays 0 until setId is called.
     */
    private long id;
    private String packageName;
    private String parameterName;
    private String parameterValue;
    private String DataType;
    private String DurationType;
    private long TimeStamp;
    private String status;
    private long uptime;

    /**
     * Leaves every field at its default: id, TimeStamp and uptime are 0, and the strings, status
     * included, are null.
     */
    public TelemetryData() {}

    /**
     * Leaves DurationType null; the data type is the fourth argument here.
     */
    public TelemetryData(String packageName, String parameterName, String parameterValue, String dataType, long timeStamp) {
        this.packageName = packageName;
        this.parameterName = parameterName;
        this.parameterValue = parameterValue;
        this.DataType = dataType;
        this.status = "Not Processed";
        this.TimeStamp = timeStamp;
        // Read when the object is built, so uptime marks construction time, which can differ from
        // the caller's timeStamp.
        this.uptime = TelemetryAgent.getInstance().getElapsedRealtime();
    }

    /**
     * Same as the five-argument form but without a value, so parameterValue stays null until
     * setParameterValue is called.
     */
    public TelemetryData(String packageName, String parameterName, String dataType, long timeStamp) {
        this.packageName = packageName;
        this.parameterName = parameterName;
        this.DataType = dataType;
        this.status = "Not Processed";
        this.TimeStamp = timeStamp;
        this.uptime = TelemetryAgent.getInstance().getElapsedRealtime();
    }

    /**
     * Takes the duration type before the data type, the reverse of the field order; both are
     * Strings, so swapped arguments compile and are stored without complaint.
     */
    public TelemetryData(String paramPackageName, String paramParameterName, String paramParameterValue, String paramDurationType, String paramDataType,long timeStamp) {
        this.packageName = paramPackageName;
        this.parameterName = paramParameterName;
        this.parameterValue = paramParameterValue;
        this.DataType = paramDataType;
        this.DurationType = paramDurationType;
        this.status = "Not Processed";
        this.TimeStamp = timeStamp;
        this.uptime = TelemetryAgent.getInstance().getElapsedRealtime();
    }

    public long getId() {
        return id;
    }

    public String getDataType() {
        return DataType;
    }

    public String getDurationType() {
        return DurationType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public String getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return TimeStamp;
    }

    public long getUptime() {
        return uptime;
    }

    public void setDataType(String dataType) {
        DataType = dataType;
    }

    public void setDurationType(String durationType) {
        DurationType = durationType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeStamp(long timeStamp) {
        TimeStamp = timeStamp;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    @Override
    public String toString() {
        // Wraps the numeric TimeStamp in quotes like the string fields, so a timestamp of 42
        // prints as TimeStamp='42'.
        return "TelemetryData{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", parameterName='" + parameterName + '\'' +
                ", parameterValue='" + parameterValue + '\'' +
                ", DataType='" + DataType + '\'' +
                ", DurationType='" + DurationType + '\'' +
                ", TimeStamp='" + TimeStamp + '\'' +
                ", status='" + status + '\'' +
                ", uptime=" + uptime +
                '}';
    }
}
