/*
 * Receives telemetry calls as the service-side Stub and turns each call into a TelemetryData
 * record. Each record goes into a bounded queue that a QueueHandler drains on its own thread,
 * started by the constructor. Errors while building or enqueuing a record are logged and the event
 * is dropped. stopQueuing stops the handler, and addToQueue lets package code enqueue records
 * directly.
 */
package com.norvivo.remotemonitoringlib;

import android.util.Log;

import app.model.TelemetryData;
import logging.Logger;

import java.util.concurrent.LinkedBlockingQueue;

class TelemetryBinder extends ITelemetryApi.Stub {


    private static final int CAPACITY = 50;
    /**
     * put blocks when 50 records are waiting, so the calling binder thread stalls until the
     * handler takes one.
     */
    private final LinkedBlockingQueue<TelemetryData> queue = new LinkedBlockingQueue<>(CAPACITY);
    private final QueueHandler queueHandler = new QueueHandler(queue);

    /**
     * Each new binder starts its own consumer thread over its own queue.
     */
    public TelemetryBinder() {
        Thread thread = new Thread(queueHandler);
        thread.start();
    }

    @Override
    public void onDurationSubEvent(String module, String subName, String eventType, String event,
                                   long startTime) {
        TelemetryData telemetryData;
        try {
            // subName is lower-cased before the record is built, so a null subName throws here and
            // the event is only logged.
            telemetryData = new TelemetryData(module, eventType, event,
                    subName.toLowerCase(), "durationsubparam", startTime);
            Logger.info("telemetryApp","onDurationSubEvent: TelemetryData " +
                    telemetryData.toString());
            queue.put(telemetryData);
        } catch (Exception e) {
            Log.e("telemetryApp", "onDurationSubEvent: " + e.getMessage());
        }

    }

    @Override
    public void onDurationEvent(String module, String subName, String event, long startTime) {
        TelemetryData telemetryData;
        try {
            telemetryData = new TelemetryData(module, event, "", subName.toLowerCase(),
                    "duration", startTime);
            Logger.info("telemetryApp","onDurationEvent: TelemetryData " +
                    telemetryData.toString());
            queue.put(telemetryData);
        } catch (Exception e) {
            Log.e("telemetryApp", "onDurationEvent: " + e.getMessage());
        }
    }

    @Override
    public void onEventData(String module, String eventName, long healthData) {
        TelemetryData telemetryData;
        try {
            // Uses the four-argument TelemetryData constructor with the fixed type "event"; the
            // long passed on is the third call argument.
            telemetryData = new TelemetryData(module, eventName, "event", healthData);
            Logger.info("telemetryApp","onEventData: TelemetryData " +
                    telemetryData.toString());
            queue.put(telemetryData);
        } catch (Exception e) {
            Log.e("telemetryApp", "onEventData: " + e.getMessage());
        }

    }

    @Override
    public void onValueEvent(String module, String subName, String event, long startTime) {
        TelemetryData telemetryData;
        try {
            // Unlike the duration calls, subName keeps its case here.
            telemetryData = new TelemetryData(module, subName, event, "value", startTime);
            Logger.info("telemetryApp","onValueEvent: TelemetryData " +
                    telemetryData.toString());
            queue.put(telemetryData);
        } catch (Exception e) {
            Log.e("telemetryApp", "onValueEvent: " + e.getMessage());
        }

    }

    /**
     * Stops the handler; the binder keeps accepting calls, and put blocks once the queue is full.
     */
    void stopQueuing() {
        if (queueHandler != null) {
            queueHandler.stop();
        }
    }

    /**
     * Same blocking put as the binder calls; interruption or a rejected record is logged and the
     * record is dropped.
     */
    void addToQueue(TelemetryData data) {
        try {
            queue.put(data);
        } catch (Exception e) {
            Log.e("telemetryApp", "addToQueue: " + e.getMessage());
        }
    }
}
