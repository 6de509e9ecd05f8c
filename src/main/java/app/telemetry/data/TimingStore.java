package app.telemetry.data;

import app.model.ConfigData;
import v2.i_2;

/**
 * Storage of ConfigData entries, with a count and an observable view of all entries.
 */
public interface TimingStore {
    int count();

    void insert(ConfigData prefs);

    i_2<ConfigData> observeAll();
}
