/*
 * Holds one third-party app's reported details as strings. The status loader fills it, and the
 * status class reads it back through the getters, including by reflection.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_ThirdPartyAppStatus;

public class AppInfo {

    private String name;
    private String packageName;
    private String lastInstalled;
    private String lastUpdated;
    private String version;
    private String icon;
    private String isBlocked;
    /**
     * These start as empty strings, not null, because the loader sets them only when the source
     * entry has the key, while the status output always emits both fields.
     */
    private String appSize = "";
    private String storageUsed = "";

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Getter names double as queryable parameter names: a request for parameter IsBlocked reaches
     * this method by reflection, so renaming any getter changes which names can be queried.
     */
    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getLastInstalled() {
        return lastInstalled;
    }

    public void setLastInstalled(String lastInstalled) {
        this.lastInstalled = lastInstalled;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(String storageUsed) {
        this.storageUsed = storageUsed;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
