package app.telemetry.data;

import app.model.ConfigData;

/**
 * Lifecycle calls, plus add, remove and activation changes for each ConfigData.
 */
public interface TimingCallback {

    void close();

    void reset();

    void flush();

    void add(ConfigData cData);

    void remove(ConfigData cData);

    void setActive(ConfigData cData, boolean flag);

}
