package app.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;
import logging.Logger;

/**
 * Builds the "appusage" field from the system's usage events: {"total": seconds, "details":
 * {package: seconds}}, the time each app was in front between startMs and endMs, in whole seconds,
 * apps at 0 s left out (the shape of the other duration fields). Events from one interval before
 * startMs tell which app was already in front when the window began; an app still in front at
 * endMs counts up to endMs.
 */
public class AppUsageCollector {

    private static AppUsageCollector instance;

    private AppUsageCollector() {
    }

    public static synchronized AppUsageCollector getInstance() {
        if (instance == null) {
            instance = new AppUsageCollector();
        }
        return instance;
    }

    public JSONObject collectAppUsage(Context context, long startMs, long endMs, long intervalMs, CPEParameters deviceInfo) throws JSONException {
        Map<String, Long> frontSince = new HashMap<>();
        Map<String, Long> usageMs = new HashMap<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(startMs - intervalMs, endMs);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                frontSince.putIfAbsent(packageName, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED && frontSince.containsKey(packageName)) {
                addUsage(usageMs, packageName, frontSince.remove(packageName), event.getTimeStamp(), startMs, endMs);
            }
        }
        for (Map.Entry<String, Long> open : frontSince.entrySet()) {
            addUsage(usageMs, open.getKey(), open.getValue(), endMs, startMs, endMs);
        }
        JSONObject details = new JSONObject();
        long total = 0;
        for (Map.Entry<String, Long> usage : usageMs.entrySet()) {
            long seconds = usage.getValue() / 1000;
            if (seconds > 0) {
                details.put(usage.getKey(), seconds);
                total += seconds;
            }
        }
        JSONObject appUsage = new JSONObject();
        appUsage.put("total", total);
        appUsage.put("details", details);
        Logger.info("iCXMontAgent", "collectAppUsage: " + appUsage);
        return appUsage;
    }

    /**
     * Adds the part of [from, to] that lies inside the window [startMs, endMs].
     */
    private void addUsage(Map<String, Long> usageMs, String packageName, long from, long to, long startMs, long endMs) {
        long inWindow = Math.min(to, endMs) - Math.max(from, startMs);
        if (inWindow > 0) {
            usageMs.merge(packageName, inWindow, Long::sum);
        }
    }
}
