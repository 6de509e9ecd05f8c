package app.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Row ids of the events stored in the first 15 minutes after boot. Process-wide singleton. Once
 * clearAndDisable runs, nothing re-enables it, so later ids are dropped.
 */
public class InitialEvents {
    private final List<Long> eventIds = new ArrayList<>();
    private boolean disabled = false;

    private static InitialEvents instance;

    private InitialEvents() {

    }

    public static synchronized InitialEvents getInstance() {
        if (instance == null) {
            instance = new InitialEvents();
        }
        return instance;
    }

    public void addEventId(long rowId) {
        if (!disabled) eventIds.add(rowId);
    }

    public void clearAndDisable() {
        eventIds.clear();
        disabled = true;
    }

    /**
     * Returns the live list, not a copy; changes made by callers affect the buffer.
     */
    public List<Long> getEventIds() {
        return eventIds;
    }

    public boolean isEmpty() {
        return eventIds.isEmpty();
    }
}
