/*
 * Holds a configuration record read from JSON: name, region, creation time, stream name, three int
 * timing values and two parameter lists, with nested ExternalParameters entries. @SerializedName
 * ties each field to its JSON key, so Java names can differ from the keys; for example,
 * internalParameters is read from "intParams".
 */
package com.norvivo.remotemonitoringlib.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("intParams")
    @Expose
    private List<String> internalParameters;


    @SerializedName("name")
    @Expose
    private String name;



    @SerializedName("awsRegion")
    @Expose
    private String awsRegion;


    /**
     * Kept as the raw string from the JSON; no date parsing or format check is applied.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * When "extParams" is absent, the getter returns null rather than an empty list.
     */
    @SerializedName("extParams")
    @Expose
    private List<ExternalParameters> externalParameters = null;
    /**
     * These int fields default to 0 when their key is missing, so an absent value cannot be told
     * apart from an explicit zero.
     */
    @SerializedName("timeSlot")
    @Expose
    private int timeSlot;

    @SerializedName("configSyncInterval")
    @Expose
    private int configSyncInterval;

    @SerializedName("monitoringInterval")
    @Expose
    private int monitoringInterval;

    @SerializedName("kinesisStream")
    @Expose
    private String kinesisStream;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<ExternalParameters> getExternalParameters() {
        return externalParameters;
    }

    public void setExternalParameters(List<ExternalParameters> externalParameters) {
        this.externalParameters = externalParameters;
    }

    public int getConfigSyncInterval() {
        return configSyncInterval;
    }

    public void setConfigSyncInterval(int configSyncInterval) {
        this.configSyncInterval = configSyncInterval;
    }

    public int getMonitoringInterval() {
        return monitoringInterval;
    }

    public void setMonitoringInterval(int monitoringInterval) {
        this.monitoringInterval = monitoringInterval;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAwsRegion() {
        return awsRegion;
    }

    public void setAwsRegion(String awsRegion) {
        this.awsRegion = awsRegion;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Prints every field, and prints the nested list through each entry's own toString.
     */
    @Override
    public String toString() {
        return "Data{" +
                "name='" + name + '\'' +
                ", awsRegion='" + awsRegion + '\'' +
                ", kinesisStream='" + kinesisStream + '\'' +
                ", intParameters=" + internalParameters +
                ", extParameters=" + externalParameters +
                ", timeSlot=" + timeSlot +
                ", configSyncInterval=" + configSyncInterval +
                ", monitoringInterval=" + monitoringInterval +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

    public List<String> getInternalParameters() {
        return internalParameters;
    }

    public void setInternalParameters(List<String> internalParameters) {
        this.internalParameters = internalParameters;
    }

    public int getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(int timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getKinesisStream() {
        return kinesisStream;
    }

    public void setKinesisStream(String kinesisStream) {
        this.kinesisStream = kinesisStream;
    }

    /**
     * One entry of the "extParams" array. paramName is read from the JSON key "name", and the
     * other four string fields keep their JSON names.
     */
    public static class ExternalParameters {

        @SerializedName("name")
        @Expose
        private String paramName;
        @SerializedName("cnsldType")
        @Expose
        private String cnsldType;
        @SerializedName("cnsldFrom")
        @Expose
        private String cnsldFrom;
        @SerializedName("cnsldMethod")
        @Expose
        private String cnsldMethod;
        @SerializedName("cnsldValType")
        @Expose
        private String cnsldValType;

        public String getCnsldValType() {
            return cnsldValType;
        }

        public void setCnsldValType(String cnsldValType) {
            this.cnsldValType = cnsldValType;
        }

        public String getCnsldFrom() {
            return cnsldFrom;
        }

        public void setCnsldFrom(String cnsldFrom) {
            this.cnsldFrom = cnsldFrom;
        }

        public String getCnsldMethod() {
            return cnsldMethod;
        }

        public void setCnsldMethod(String cnsldMethod) {
            this.cnsldMethod = cnsldMethod;
        }

        public String getParamName() {
            return paramName;
        }

        public void setParamName(String paramName) {
            this.paramName = paramName;
        }

        public String getCnsldType() {
            return cnsldType;
        }

        public void setCnsldType(String cnsldType) {
            this.cnsldType = cnsldType;
        }

        @Override
        public String toString() {
            return "ExternalParameters{" +
                    "paramName='" + paramName + '\'' +
                    ", cnsldType='" + cnsldType + '\'' +
                    ", cnsldFrom='" + cnsldFrom + '\'' +
                    ", cnsldMethod='" + cnsldMethod + '\'' +
                    ", cnsldValType='" + cnsldValType + '\'' +
                    '}';
        }
    }
}
