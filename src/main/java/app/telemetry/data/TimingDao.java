package app.telemetry.data;

import app.model.KeyValueRecord;

/**
 * Reads and writes of the record in the server timings table.
 */
public interface TimingDao {
    long insertTiming(KeyValueRecord item);

    int updateTimes(String key, long ts);

    KeyValueRecord getTiming();

}
