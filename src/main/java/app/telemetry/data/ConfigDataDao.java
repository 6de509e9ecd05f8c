package app.telemetry.data;

import app.model.ConfigData;
import io.reactivex.Single;

/**
 * Storage of ConfigData entries, with a count and an observable view of all entries.
 */
public interface ConfigDataDao {
    int getMonitoringInterval();

    void insertConfigData(ConfigData prefs);

    Single<ConfigData> getConfigData();
}
