package app.monitor;

/**
 * The step to run on the main thread once a valid UTC time has been obtained.
 */
public interface UtcTask {
    void run();
}
