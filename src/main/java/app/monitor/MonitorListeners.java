/*
 * Keeps one shared list of MonitorListener callbacks for the end of monitoring. notifyMonitorStop
 * calls every registered listener in the order it was added, and removeAllListeners empties the
 * list.
 */
package app.monitor;

import logging.Logger;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MonitorListeners {
    private final List<MonitorListener> listeners = new ArrayList<>();

    private static MonitorListeners instance;

    public static MonitorListeners getInstance() {
        if (instance == null) {
            instance = new MonitorListeners();
        }
        return instance;
    }

    public interface MonitorListener {
        void onMonitorStop();
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice per notification.
     */
    public void addListener(MonitorListener listener) {
        listeners.add(listener);
        Logger.info("iCXMontAgent", "addListener: " + listeners.size());
    }

    public void notifyMonitorStop() {
        Logger.debug("iCXMontAgent", "notifyMonitorStop: listeners size " + listeners.size());
        if (!listeners.isEmpty()) {
            // A listener must not add or remove listeners inside onMonitorStop; changing the
            // ArrayList during this loop makes its iterator throw ConcurrentModificationException.
            for (MonitorListener listener : listeners) {
                listener.onMonitorStop();
            }
        } else Log.e("iCXMontAgent", "notifyMonitorStop: listener is empty");
    }

    public void removeAllListeners() {
        Logger.info("iCXMontAgent", "removeAllListener: " + listeners.size());
        listeners.clear();
    }
}
