/*
 * Holds one blocked-app record. The package and reason are fixed when the object is built. The
 * version can be changed afterwards, while isPlugIn has no setter and keeps "FALSE" unless
 * deserialization sets it. Both getters turn a null field into its default.
 */
package com.norvivo.icxdatamodel.action;

/**
 * One entry of the blocked-app list, stored as JSON (Gson) under "BLK_APPS". An empty version
 * blocks every version of the package; IsPlugIn is "TRUE" only for Kodi plug-ins.
 */
public class BlockedApp {

    private final String packageName;
    private final String reason;
    private String version = "";
    private String isPlugIn = "FALSE";

    public BlockedApp(String packageName, String reason) {
        this.packageName = packageName;
        this.reason = reason;
    }

    public String getPackage() {
        return packageName;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Never null: entries stored without a version read as "".
     */
    public String getVersion() {
        return version == null ? "" : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Uses the same null guard as getVersion, but falls back to "FALSE": a record read with the
     * field missing or null counts as not a plug-in.
     */
    public String getIsPlugIn() {
        return isPlugIn == null ? "FALSE" : isPlugIn;
    }
}
