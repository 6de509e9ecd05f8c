/*
 * Gson-mapped settings object read from the "data" part of ConfigData: each field is filled from
 * the JSON key named in its @SerializedName, and entries of "extParams" become ExternalParam
 * objects. Some getters are named differently from their fields and setters, so callers read
 * timeSlot through getTimeOffset, configSyncInterval through getConfigIntervalHours and createdAt
 * through getConfigTime. Nothing here validates values, and missing keys leave strings and lists
 * null and ints 0.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncConfig {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("awsRegion")
    private String awsRegion;
    @Expose
    @SerializedName("kinesisStream")
    private String kinesisStream;
    @Expose
    @SerializedName("kinesisOfflineStream")
    private String kinesisOfflineStream;
    /**
     * Starts null and stays null when the JSON has no "intParams" key, so callers must null-check
     * before iterating; the same holds for extParams.
     */
    @Expose
    @SerializedName("intParams")
    private List<String> intParams = null;
    @Expose
    @SerializedName("extParams")
    private List<ExternalParam> extParams = null;
    /**
     * The three int settings default to 0 when their keys are absent, and no range is enforced, so
     * 0 or negative values pass through as read.
     */
    @Expose
    @SerializedName("timeSlot")
    private int timeSlot;
    @Expose
    @SerializedName("configSyncInterval")
    private int configSyncInterval;
    @Expose
    @SerializedName("monitoringInterval")
    private int monitoringInterval;
    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    public String getAwsRegion() {
        return awsRegion;
    }

    /**
     * Returns the raw configSyncInterval value; no conversion is applied here.
     */
    public int getConfigIntervalHours() {
        return configSyncInterval;
    }

    /**
     * Returns the createdAt string unparsed; any date handling is left to the caller.
     */
    public String getConfigTime() {
        return createdAt;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this config too.
     */
    public List<ExternalParam> getExtParams() {
        return extParams;
    }

    public List<String> getIntParams() {
        return intParams;
    }

    public String getKinesisOfflineStream() {
        return kinesisOfflineStream;
    }

    public String getKinesisStream() {
        return kinesisStream;
    }

    public int getMonitoringInterval() {
        return monitoringInterval;
    }

    public String getName() {
        return name;
    }

    public int getTimeOffset() {
        return timeSlot;
    }

    public void setAwsRegion(String awsRegion) {
        this.awsRegion = awsRegion;
    }

    public void setConfigSyncInterval(int configSyncInterval) {
        this.configSyncInterval = configSyncInterval;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setExtParams(List<ExternalParam> extParams) {
        this.extParams = extParams;
    }

    public void setIntParams(List<String> intParams) {
        this.intParams = intParams;
    }

    public void setKinesisOfflineStream(String kinesisOfflineStream) {
        this.kinesisOfflineStream = kinesisOfflineStream;
    }

    public void setKinesisStream(String kinesisStream) {
        this.kinesisStream = kinesisStream;
    }

    public void setMonitoringInterval(int monitoringInterval) {
        this.monitoringInterval = monitoringInterval;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeSlot(int timeSlot) {
        this.timeSlot = timeSlot;
    }

    @Override
    public String toString() {
        // The labels differ from the JSON keys (Data, intParameters, extParameters), so this
        // output suits logging, not re-parsing.
        return "Data{" +
                "name='" + name + '\'' +
                ", awsRegion='" + awsRegion + '\'' +
                ", kinesisStream='" + kinesisStream + '\'' +
                ", kinesisOfflineStream='" + kinesisOfflineStream + '\'' +
                ", intParameters=" + intParams +
                ", extParameters=" + extParams +
                ", timeSlot=" + timeSlot +
                ", configSyncInterval=" + configSyncInterval +
                ", monitoringInterval=" + monitoringInterval +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

    /**
     * One element of the "extParams" array; it has getters but no setters, so its five strings are
     * set by Gson reflection and stay null for keys the JSON lacks.
     */
    public static class ExternalParam {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("cnsldType")
        private String cnsldType;
        @Expose
        @SerializedName("cnsldFrom")
        private String cnsldFrom;
        @Expose
        @SerializedName("cnsldMethod")
        private String cnsldMethod;
        @Expose
        @SerializedName("cnsldValType")
        private String cnsldValType;

        public String getCnsldFrom() {
            return cnsldFrom;
        }

        public String getCnsldMethod() {
            return cnsldMethod;
        }

        public String getCnsldType() {
            return cnsldType;
        }

        public String getCnsldValType() {
            return cnsldValType;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Prints the name field under the label paramName.
            return "ExternalParameters{" +
                    "paramName='" + name + '\'' +
                    ", cnsldType='" + cnsldType + '\'' +
                    ", cnsldFrom='" + cnsldFrom + '\'' +
                    ", cnsldMethod='" + cnsldMethod + '\'' +
                    ", cnsldValType='" + cnsldValType + '\'' +
                    '}';
        }
    }
}
