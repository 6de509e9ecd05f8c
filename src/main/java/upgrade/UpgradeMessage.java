/*
 * Holds the fields of an upgrade message; only install can change after construction, and it
 * starts false.
 */
package upgrade;

public class UpgradeMessage {
    private boolean install;
    private String packageName;
    private String reason;
    private String status;
    private String type;
    private String uuid;
    private String version;

    public UpgradeMessage(String type, String uuid, String packageName, String version, String status, String reason) {
        this.install=false;
        this.type = type;
        this.uuid = uuid;
        this.packageName = packageName;
        this.version = version;
        this.status = status;
        this.reason = reason;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    public boolean isInstall() {
        return install;
    }

    /**
     * The constructor always sets install false, so this setter is the only way to mark a message
     * as an install.
     */
    public void setInstall(boolean install) {
        this.install = install;
    }

    @Override
    public String toString() {
        // Joins keys and values by plain concatenation, so each value appears as its string form
        // without added quotes, and a null field prints as null.
        return "{\"Type\":" + type +
                ",\"Uuid\":" + uuid +
                ",\"PackageName\":" + packageName +
                ",\"Version\":" + version +
                ",\"Status\":" + status +
                ",\"Reason\":" + reason +
                ",\"IsInstall\":" + install +
                "}";


    }
}
