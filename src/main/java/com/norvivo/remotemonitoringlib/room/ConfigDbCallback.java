package com.norvivo.remotemonitoringlib.room;

import app.model.ConfigData;

/**
 * Result callbacks for the config operations of TelemetryRepository (and the older DatabaseClient),
 * delivered on the main thread.
 */
public interface ConfigDbCallback {
    void onConfigDataAdded();
    void onConfigDataLoaded(ConfigData configData);
    void onConfigDataNotRetrieved();
    void onConfigTimeIsAvailable(ConfigData configData);
    void onConfigTimeIsNotAvailable();
    /**
     * Gets back the rejected config and the caller's flag unchanged.
     */
    void onConfigDataNotInserted(ConfigData configData, boolean addToInternalParams);
}
