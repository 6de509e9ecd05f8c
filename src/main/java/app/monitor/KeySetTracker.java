/*
 * Tracks which monitor field names are active in one shared instance. Defaults come from the
 * MonitorFields arrays, and deactivateKey moves a name into a pending set. KinesisUploader then
 * either restores pending names with commitPendingKeys after a failed upload, or drops them with
 * clearPendingKeys after a full success.
 */
package app.monitor;

import java.util.Arrays;
import java.util.HashSet;

public class KeySetTracker {
    private final HashSet<String> activeKeys = new HashSet<>();
    private final HashSet<String> pendingKeys = new HashSet<>();

    private static KeySetTracker instance;

    private KeySetTracker() {}

    public static synchronized KeySetTracker getInstance() {
        if (instance == null) {
            instance = new KeySetTracker();
        }
        return instance;
    }

    public boolean isActive(String key) {
        return activeKeys.contains(key);
    }

    public void loadRcuDefaults() {
        activeKeys.addAll(new HashSet<>(Arrays.asList(MonitorFields.RCU_STATE_FIELDS)));
    }

    public void addKey(String key) {
        activeKeys.add(key);
    }

    /**
     * Example: after deactivateKey("deviceip"), isActive("deviceip") is false; a later
     * commitPendingKeys makes it true again.
     */
    public void deactivateKey(String key) {
        activeKeys.remove(key);
        pendingKeys.add(key);
    }

    public void commitPendingKeys() {
        if (pendingKeys != null && !pendingKeys.isEmpty()) {
            activeKeys.addAll(pendingKeys);
            pendingKeys.clear();
        }
    }

    public void loadSystemDefaults() {
        activeKeys.addAll(new HashSet<>(Arrays.asList(MonitorFields.RCU_STATE_FIELDS_ALT)));
    }

    public void clearPendingKeys() {
        pendingKeys.clear();
    }
}
