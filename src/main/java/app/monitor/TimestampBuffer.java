package app.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. Once clearAndDisable runs, nothing re-enables it, so later timestamps
 * are dropped.
 */
public class TimestampBuffer {
    private final List<Long> timestamps = new ArrayList<>();
    private boolean disabled = false;

    private static TimestampBuffer instance;

    private TimestampBuffer() {

    }

    public static synchronized TimestampBuffer getInstance() {
        if (instance == null) {
            instance = new TimestampBuffer();
        }
        return instance;
    }

    public void addTimestamp(long ts) {
        if (!disabled) timestamps.add(ts);
    }

    public void clearAndDisable() {
        timestamps.clear();
        disabled = true;
    }

    /**
     * Returns the live list, not a copy; changes made by callers affect the buffer.
     */
    public List<Long> getTimestamps() {
        return timestamps;
    }

    public boolean isEmpty() {
        return timestamps.isEmpty();
    }
}
