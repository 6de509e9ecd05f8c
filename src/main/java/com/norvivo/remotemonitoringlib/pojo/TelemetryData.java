/*
 * Represents one telemetry reading for a package: parameter name and value, data and duration
 * types, a caller-given timestamp, a processing status and an uptime. The constructors that take
 * values mark each new record "Not Processed" and read the current uptime from TelemetryUtils when
 * the object is built. The no-argument constructor leaves every field at its default.
 */
package com.norvivo.remotemonitoringlib.pojo;

import com.norvivo.remotemonitoringlib.utils.TelemetryUtils;

public class TelemetryData {

    /**
     * No constructor sets id; it stays 0 until setId is called.
     */
    private long id;
    private String packageName;


    /**
     * The constructors start this at "Not Processed"; within this class only setStatus changes it.
     */
    private String status;

    private String parameterValue;
    private String parameterName;
    private String durationType;


    /**
     * Supplied by the caller, unlike uptime, which the constructors read themselves.
     */
    private long timeStamp;

    private  String dataType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDurationType() {
        return durationType;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }



    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterName(String paramName) {
        this.parameterName = paramName;
    }

    public void setParameterValue(String paramValue) {
        this.parameterValue = paramValue;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }
    private long uptime;

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    @Override
    public String toString() {
        return "TelemetryData{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", parameterName='" + parameterName + '\'' +
                ", parameterValue='" + parameterValue + '\'' +
                ", DataType='" + dataType + '\'' +
                ", DurationType='" + durationType + '\'' +
                ", TimeStamp='" + timeStamp + '\'' +
                ", status='" + status + '\'' +
                ", uptime=" + uptime +
                '}';
    }

    /**
     * Full constructor: durType fills durationType, while status and uptime are set here rather
     * than passed in.
     */
    public TelemetryData(String packageName, String parameterName, String parameterValue, String durType, String dataType, long timeStamp) {
        this.packageName = packageName;
        this.parameterName = parameterName;
        this.parameterValue = parameterValue;
        this.dataType = dataType;
        this.durationType = durType;
        this.status = "Not Processed";
        this.timeStamp = timeStamp;
        this.uptime = TelemetryUtils.getInstance().getCurrentUpTime();
    }
    /**
     * Leaves parameterValue and durationType null.
     */
    public TelemetryData(String packageName, String paramName, String dataType, long timeStamp) {
        this.packageName = packageName;
        this.parameterName = paramName;
        this.dataType = dataType;
        this.status = "Not Processed";
        this.timeStamp = timeStamp;
        this.uptime = TelemetryUtils.getInstance().getCurrentUpTime();
    }

    /**
     * Same as the full constructor without a duration type, so durationType stays null; its
     * parameters differ from the full form only by the missing durType string.
     */
    public TelemetryData(String packageName, String paramName, String paramValue, String dataType,long timeStamp) {
        this.packageName = packageName;
        this.parameterName = paramName;
        this.parameterValue = paramValue;
        this.dataType = dataType;
        this.status = "Not Processed";
        this.timeStamp = timeStamp;
        this.uptime = TelemetryUtils.getInstance().getCurrentUpTime();
    }


/**
 * Sets nothing, so status stays null and uptime stays 0, unlike the other constructors.
 */
public TelemetryData(){

}
}
