package com.norvivo.remotemonitoringlib.room;

import android.util.Log;

import core.AppContainer;

import app.telemetry.data.TimingCallback;

import app.model.ConfigData;
import app.model.KeyValueRecord;
import app.model.TelemetryData;

import logging.Logger;
import app.monitor.TelemetryAgent;
import app.monitor.TimestampBuffer;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single access point over the Room database. Every method delegates to a DAO, and some add
 * retries, logging, or a blocking worker thread.
 */
public class TelemetryRepository {
    private static TelemetryRepository instance;
    /**
     * Resolved once, when the single instance is constructed.
     */
    private final RoomAppDataBase database = AppContainer.getInstance().getDatabase();

    private TelemetryRepository() {
    }

    private boolean insertServerTimings(KeyValueRecord lastSyncTime) {
        try {
            long id = this.database.serverTimingsDao().insertTiming(lastSyncTime);
            Logger.debug("iCXMontAgent", "insertServerTimings  Complete id " + id);
            // A returned id of -1 and any exception both count as failure, so true is returned
            // only for a stored row.
            return id != -1;
        } catch (Exception e) {
            Log.e("iCXMontAgent", "inside insertOrUpdateServerTimings run catch " + e.getMessage());
            return false;
        }
    }

    private void saveConfigData(ConfigData config) throws Exception {
        this.database.configDao().insertConfigData(config);
    }

    private void clearTelemetryData() throws Exception {
        this.database.telemetryDao().clearAll();
    }

    // Tries the insert a second time if the first attempt fails.
    private void insertServerTimingsWithRetry(AtomicBoolean result, KeyValueRecord lastSyncTime) {
        result.set(insertServerTimings(lastSyncTime));
        // At most two attempts are made, and the flag holds the outcome of the last one.
        if (!result.get()) {
            Logger.debug("iCXMontAgent", "insertOrUpdateServerTimings insertion failed");
            result.set(insertServerTimings(lastSyncTime));
        }
    }

    // Tries the update a second time if the first attempt fails.
    private void updateServerTimingsWithRetry(AtomicBoolean updateSuccess, String key, long currentTime) {
        updateSuccess.set(updateServerTimings2(key, currentTime));
        // At most two attempts are made, and the flag holds the outcome of the last one.
        if (!updateSuccess.get()) {
            Logger.debug("iCXMontAgent", "updateServerTimings() utc time is not  updated ");
            updateSuccess.set(updateServerTimings2(key, currentTime));
        }
    }

    private boolean updateServerTimings2(String key, long currentTime) {
        try {
            int i = this.database.serverTimingsDao().updateTimes(key, currentTime);
            Logger.debug("iCXMontAgent", "updateServerTimings() utc time is updated and updated rows :" + i);
            // Success means at least one row changed. An update for a key with no stored row
            // returns false, and the caller then retries it once.
            return i > 0;
        } catch (Exception e) {
            Log.e("iCXMontAgent", "updateServerTimings() run catch" + e.getMessage());
            return false;
        }
    }

    public static synchronized TelemetryRepository getInstance() {
        TelemetryRepository telemetryRepository;
        synchronized (TelemetryRepository.class) {
            // Created on first call. The method and the block both lock on the class, so only one
            // instance is ever built.
            if (instance == null) {
                instance = new TelemetryRepository();
            }
            telemetryRepository = instance;
        }
        return telemetryRepository;
    }

    public KeyValueRecord getLatestServerTimings() {
        return this.database.serverTimingsDao().getTiming();
    }

    public List<TelemetryData> getTelemetryDataByRange(String startTime, String endTime) {
        return this.database.telemetryDao().getAllTimingRecordsByStatus(startTime, endTime);
    }

    public int getTelemetryCount() {
        return this.database.telemetryDao().countAll();
    }

    public void insertData(TelemetryData data) {
        try {
            long rowId = this.database.telemetryDao().insertTelemetryData(data);
            // Row ids go to the timestamp buffer only while the agent's elapsed realtime is at or
            // below 900000. Later inserts are stored and logged but not buffered.
            if (TelemetryAgent.getInstance().getElapsedRealtime() <= 900000L) {
                Logger.debug("iCXMontAgent", "insertData: row id :" + rowId);
                TimestampBuffer.getInstance().addTimestamp(rowId);
            }
            Logger.debug("iCXMontAgent", "Client app data inserted successfully" + data.toString());
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller cannot tell whether the row was
            // stored.
            Log.e("iCXMontAgent", "insertdata()" + e.getMessage());
        }
    }

    public boolean insertOrUpdateServerTimings(KeyValueRecord lastSyncTime) {
        AtomicBoolean insertSuccess = new AtomicBoolean(false);
        // The work runs on a separate thread, but join() below blocks the caller until it
        // finishes, so the method is still synchronous for its caller.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                TelemetryRepository.this.insertServerTimingsWithRetry(insertSuccess, lastSyncTime);
            }
        });
        try {
            myThread.start();
            myThread.join();
            myThread.interrupt();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "inside insertOrUpdateServerTimings catch " + e.getMessage());
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        // Read after join(), so it holds the worker's final result. If the wait was interrupted,
        // the interrupt flag is restored and the value may still be false.
        return insertSuccess.get();
    }

    public void deleteTelemetryRow(TelemetryData telemetryData) {
        this.database.telemetryDao().updateTelemetryDataList(telemetryData);
    }

    public void updateTelemetryRecord(String correlationId, String newStatus, long currentTime, String newPayload, long payloadSize) {
        this.database.telemetryDao().updateTimingRecord(correlationId, newStatus, currentTime, newPayload, payloadSize);
    }

    public void saveTelemetryRecord(String correlationId, String newStatus, long currentTime, String newPayload, long payloadSize) {
        this.database.telemetryDao().updateStatusByName(correlationId, newStatus, currentTime, newPayload, payloadSize);
    }

    public boolean updateServerTimeUtc(final String key, final long currentTime) {
        final AtomicBoolean updateSuccess = new AtomicBoolean(false);
        // Same blocking pattern as insertOrUpdateServerTimings: start a worker, join it, then read
        // the flag.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                TelemetryRepository.this.updateServerTimingsWithRetry(updateSuccess, key, currentTime);
            }
        });
        try {
            myThread.start();
            myThread.join();
            myThread.interrupt();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "updateServerTimings() catch" + e.getMessage());
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return updateSuccess.get();
    }

    public void updateTelemetryTimes(long currentTime, long expiryThreshold) {
        this.database.telemetryDao().updateEndTimeById(currentTime, expiryThreshold);
    }

    public void addConfigData(final TimingCallback callback, final ConfigData configData, final boolean updateTimer) {
        // The outcome is reported only through the callback and nothing is returned. The
        // completion handler calls close(), and the Throwable handler calls setActive() with the
        // same configData and updateTimer.
        Completable.fromAction(() -> TelemetryRepository.this.saveConfigData(configData)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable score) {
                Logger.debug("iCXMontAgent", "addConfigData inside onSubscribe()");
            }

            @Override
            public void onComplete() {
                Logger.debug("iCXMontAgent", "addConfigData inside onComplete()");
                callback.close();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("iCXMontAgent", "addConfigData inside onError()");
                callback.setActive(configData, updateTimer);
            }
        });
    }

    public void updateTelemetryStatus(String newStatus, String status) {
        this.database.telemetryDao().updateStatus(newStatus, status);
    }

    public void updateStatusWithTime(String newStatus, String status, long currentTime) {
        this.database.telemetryDao().updateTimingRecordById(newStatus, status, currentTime);
    }

    public Completable clearTelemetryAsync() {
        return Completable.fromAction(() -> TelemetryRepository.this.clearTelemetryData()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public void clearProcessedData() {
        try {
            Logger.debug("iCXMontAgent", "processed data is cleared");
            // Only rows whose status is exactly "Processed" are removed. Errors are logged and
            // swallowed.
            this.database.telemetryDao().deleteByName("Processed");
        } catch (Exception e) {
            Log.e("iCXMontAgent", "deleteTelemetryDataTable " + e.getMessage());
        }
    }

    public void fetchConfigData(final TimingCallback callback) {
        // The DAO throws for an empty table instead of yielding null, so callback.remove() never
        // receives a null ConfigData.
        this.database.configDao().getConfigData().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<ConfigData>() {
            @Override
            public void onSubscribe(Disposable score) {
                Logger.debug("iCXMontAgent", "getConfigData inside onSubscribe()");
            }

            @Override
            public void onSuccess(ConfigData configData) {
                Logger.debug("iCXMontAgent", "getConfigData inside onSuccess()");
                callback.remove(configData);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("iCXMontAgent", "getConfigData inside onError()");
                callback.reset();
            }
        });
    }

    public void fetchConfigTime(final TimingCallback callback) {
        // Same query as fetchConfigData, but the result goes to add() and a Throwable leads to
        // flush().
        this.database.configDao().getConfigData().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<ConfigData>() {
            @Override
            public void onSubscribe(Disposable score) {
                Logger.debug("iCXMontAgent", "getConfigTime inside onSubscribe()");
            }

            @Override
            public void onSuccess(ConfigData configData) {
                Logger.debug("iCXMontAgent", "getConfigTime inside onSuccess()");
                callback.add(configData);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("iCXMontAgent", "getConfigTime inside onError()" + e.getMessage());
                callback.flush();
            }
        });
    }

    public int getProcessingCount(String uuid) {
        // The status is fixed to "Processing". getProcessingPayload and getProcessingIds use the
        // same literal, so renaming the status means changing all three.
        return this.database.telemetryDao().countByName(uuid, "Processing");
    }

    public List<TelemetryData> getTelemetryDataByStatus(String uuid, String status) {
        return this.database.telemetryDao().getAllByName(uuid, status);
    }

    public List<String> getTelemetryIds(String sessionId, String startTime, String endTime) {
        return this.database.telemetryDao().getStartTimeParameterNames(sessionId, startTime, endTime);
    }

    public List<TelemetryData> getTelemetryDataFiltered(String sessionId, String status, String startTime, String endTime) {
        return this.database.telemetryDao().getUnSyncedParamsFor(sessionId, status, startTime, endTime);
    }

    public long getLatestTimestamp(String status, String startTime) {
        return this.database.telemetryDao().getMaxTimeStamp(status, startTime);
    }

    public int getConfigMonitoringInterval() {
        // Returns 0 when no config row exists.
        return this.database.configDao().getMonitoringInterval();
    }

    public List<TelemetryData> getTelemetryBySource(String sessionId) {
        return this.database.telemetryDao().getAllTimingRecordsByStatus(sessionId);
    }

    public TelemetryData getTelemetryRecord(String sessionId, String status) {
        return this.database.telemetryDao().getLastRecordByStatus(sessionId, status);
    }

    public List<TelemetryData> getTelemetryRecords(String sessionId, String status, String startTime) {
        return this.database.telemetryDao().getTimingRecordsByNames(sessionId, status, startTime);
    }

    public String getTelemetryPayload(String correlationId) {
        return this.database.telemetryDao().getSubtype(correlationId);
    }

    public String getProcessingPayload(String id) {
        return this.database.telemetryDao().getLastRecordedValue(id, "Processing");
    }

    public List<String> getProcessingIds(String message) {
        return this.database.telemetryDao().getAllParams(message, "Processing");
    }

    public List<String> getIdsBySource(String source) {
        return this.database.telemetryDao().fetchParameterNames(source);
    }

    public int countTelemetry(String sessionId, String status, String startTime) {
        return this.database.telemetryDao().getUnSyncedPreviousRecords(sessionId, status, startTime);
    }
}
