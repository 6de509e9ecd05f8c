package app.model;

/**
 * Mutable holder with no checks on any setter. A new record has key and value null and timestamp
 * and attempts 0.
 */
public class KeyValueRecord {
    private String key;
    private String value;
    private long timestamp;
    private int attempts;

    public KeyValueRecord() {}

    public String getKey() {
        return key;
    }
    public int getAttempts() {
        return attempts;
    }
    public String getValue() {
        return value;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
