/*
 * Data-access contract for the stored server-timing record: insert, update, fetch.
 */
package app.telemetry.data;

import app.model.ServerTimings;

public interface TimingDao {
    long insertTiming(ServerTimings item);

    int updateTimes(String key, long ts);

    ServerTimings getTiming();

}
