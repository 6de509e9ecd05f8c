/*
 * Implements the Binder stub by turning each remote log call into a TelemetryData record and
 * putting it on a bounded queue. A QueueHandler drains that queue on a worker thread started in
 * the constructor. Binder calls are the producers and the single worker is the consumer, so
 * database writes happen on the worker and not on the calling thread. shutdown stops that worker
 * and interrupts it.
 */
package com.norvivo.remotemonitoringlib;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

import app.model.TelemetryData;
import logging.Logger;

public class TelemetryApiImpl extends TelemetryApi.TelemetryApiStub {

    private final QueueHandler handler;
    /**
     * Capacity is 50: once 50 records are waiting unsaved, put blocks the caller until the worker
     * takes one.
     */
    private final LinkedBlockingQueue<TelemetryData> queue = new LinkedBlockingQueue<>(50);
    private final Thread worker;

    public TelemetryApiImpl() {
        handler = new QueueHandler(queue);
        worker = new Thread(handler);
        // The worker runs from construction until shutdown, so it is already draining when the
        // first call arrives.
        worker.start();
    }

    @Override
    public void logEvent(String packageName, String eventTag, long timeStamp) {
        try {
            // Event records use the four-argument constructor with the fixed type string "event".
            final TelemetryData telemetryData = new TelemetryData(packageName, eventTag, "event", timeStamp);
            Logger.info("iCXMontAgent", "onEventData: TelemetryData " + telemetryData);
            // put waits while the queue is full; if it is interrupted, the catch below logs the
            // error and the record is lost.
            queue.put(telemetryData);
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "onEventData: " + e.getMessage());
        }
    }

    @Override
    public void logDurationSubEvent(String packageName, String durationType,
                                    String timerTag, String value, long timeStamp) {
        try {
            final TelemetryData telemetryData = new TelemetryData(packageName, timerTag,
                    value, durationType.toLowerCase(), "durationsubparam", timeStamp);
            Logger.info("iCXMontAgent", "onDurationSubEvent: TelemetryData " + telemetryData);
            queue.put(telemetryData);
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "onDurationSubEvent: " + e.getMessage());
        }
    }

    void enqueue(final TelemetryData telemetryData) {
        try {
            queue.put(telemetryData);
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "addToQueue: " + e.getMessage());
        }
    }

    void shutdown() {
        // The flag is cleared first, so a worker that is between items exits at its next loop
        // check even if the interrupt arrives outside take.
        if (handler != null) {
            handler.stop();
            // Wakes the worker if it waits on an empty queue.
            worker.interrupt();
        }
    }

    @Override
    public void logValue(String packageName, String paramName, String paramValue, long timeStamp) {
        try {
            final TelemetryData telemetryData = new TelemetryData(packageName, paramName,
                    paramValue, "value", timeStamp);
            Logger.info("iCXMontAgent", "onValueEvent: TelemetryData " + telemetryData);
            queue.put(telemetryData);
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "onValueEvent: " + e.getMessage());
        }
    }

    @Override
    public void logAppInit(String packageName, long timeStamp) {
        try {
            // App start is stored as a duration record with the fixed tag "binderappinit", an
            // empty value and the type "start".
            final TelemetryData telemetryData = new TelemetryData(packageName, "binderappinit",
                    "", "start", "duration", timeStamp);
            Logger.info("iCXMontAgent", "init: TelemetryData " + telemetryData);
            queue.put(telemetryData);
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "onEventData: " + e.getMessage());
        }
    }

    @Override
    public void logDuration(String packageName, String durationType, String timerTag, long timeStamp) {
        try {
            final TelemetryData telemetryData = new TelemetryData(packageName,
                    timerTag, "", durationType.toLowerCase(), "duration", timeStamp);
            Logger.info("iCXMontAgent", "onDurationEvent: TelemetryData " + telemetryData);
            queue.put(telemetryData);
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "onDurationEvent: " + e.getMessage());
        }
    }
}
