/*
 * Takes TelemetryData items off a shared blocking queue on its own thread and writes each one
 * through the TelemetryRepository singleton. The producer owns the queue and passes it in. The
 * loop only ends cleanly when stop() clears the flag and an interrupt wakes a take() that is
 * waiting, so callers need both steps.
 */
package com.norvivo.remotemonitoringlib;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import app.model.TelemetryData;
import logging.Logger;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;

public class QueueHandler implements Runnable {

    private final TelemetryRepository database;
    private final LinkedBlockingQueue<TelemetryData> queue;
    /**
     * Volatile so that a stop() call from another thread is seen at the loop's next check.
     */
    private volatile boolean running = true;

    public QueueHandler(final LinkedBlockingQueue<TelemetryData> queue) {
        Logger.debug("iCXMontAgent", "QueueHandler: inside constructor");
        this.queue = queue;
        this.database = TelemetryRepository.getInstance();
    }

    private void saveToDatabase(final TelemetryData data) {
        try {
            // An insert failure is logged for that item and swallowed, so one bad row does not end
            // the loop.
            database.insertData(data);
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "insertDataToDb failed for " + data + " with error: " + e.getMessage());
        }
    }

    void stop() {
        running = false;
    }

    @Override
    public void run() {
        try {
            while (running) {
                // Block until an item is available
                final TelemetryData data = queue.take();
                Logger.debug("iCXMontAgent", "run: telemetry Data: " + data.toString());
                saveToDatabase(data);
            }
        } catch (final InterruptedException e) {
            Log.e("iCXMontAgent", "run: " + e.getMessage());
            Thread.currentThread().interrupt(); // Restore interruption state
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "run: " + e.getMessage());
        }
    }
}
