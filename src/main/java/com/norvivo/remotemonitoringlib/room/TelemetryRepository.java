/*
 * Routes telemetry, server-timing and config database access through one lazily created instance
 * that holds the Room database taken from AppContainer. Most telemetry methods call the DAO
 * directly on the caller's thread and let exceptions propagate. insertData and clearProcessedData
 * instead catch and log them. Server-timing writes run on a new thread that the caller joins; each
 * write is retried once on failure, and the outcome comes back through an AtomicBoolean the worker
 * fills. Config saves and reads run on Schedulers.io(), and their outcome reaches a
 * ConfigDbCallback on the Android main thread.
 */
package com.norvivo.remotemonitoringlib.room;

import android.util.Log;

import core.AppContainer;

import app.model.ConfigData;
import app.model.ServerTimings;
import app.model.TelemetryData;

import logging.Logger;
import app.monitor.TelemetryAgent;
import app.monitor.InitialEvents;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TelemetryRepository {
    /**
     * Guarded by the TelemetryRepository.class monitor in getInstance. Nothing here resets it, so
     * the first instance is kept for the life of the class.
     */
    private static TelemetryRepository instance;
    /**
     * Captured once, when the single instance is constructed. Later changes to what AppContainer
     * returns are not seen by this repository.
     */
    private final RoomAppDataBase database = AppContainer.getInstance().getDatabase();

    private TelemetryRepository() {
    }

    /**
     * Success means the DAO returned a row id other than -1. Any exception is logged and counted
     * as a failure, which lets insertServerTimingsWithRetry make its second attempt.
     */
    private boolean insertServerTimings(ServerTimings lastSyncTime) {
        try {
            long id = this.database.serverTimingsDao().insertTiming(lastSyncTime);
            Logger.debug("iCXMontAgent", "insertServerTimings  Complete id " + id);
            return id != -1;
        } catch (Exception e) {
            Log.e("iCXMontAgent", "inside insertOrUpdateServerTimings run catch " + e.getMessage());
            return false;
        }
    }

    /**
     * Declares throws Exception so that the Completable in addConfigData can route any failure
     * from the DAO to onError.
     */
    private void saveConfigData(ConfigData config) throws Exception {
        this.database.configDao().insertConfigData(config);
    }

    private void clearTelemetryData() throws Exception {
        this.database.telemetryDao().clearAll();
    }

    // Tries the insert a second time if the first attempt fails.
    private void insertServerTimingsWithRetry(AtomicBoolean result, ServerTimings lastSyncTime) {
        // The AtomicBoolean is written here on the worker thread and read by the caller after
        // join. It holds the result of the latest attempt, so at most two attempts are made.
        result.set(insertServerTimings(lastSyncTime));
        if (!result.get()) {
            Logger.debug("iCXMontAgent", "insertOrUpdateServerTimings insertion failed");
            result.set(insertServerTimings(lastSyncTime));
        }
    }

    // Tries the update a second time if the first attempt fails.
    private void updateServerTimingsWithRetry(AtomicBoolean updateSuccess, String key, long currentTime) {
        updateSuccess.set(updateServerTimings(key, currentTime));
        if (!updateSuccess.get()) {
            Logger.debug("iCXMontAgent", "updateServerTimings() utc time is not  updated ");
            updateSuccess.set(updateServerTimings(key, currentTime));
        }
    }

    private boolean updateServerTimings(String key, long currentTime) {
        try {
            // i > 0 counts as success only when at least one row matched key. Updating zero rows,
            // for example for a key that was never stored, is a failure and triggers the single
            // retry.
            int i = this.database.serverTimingsDao().updateTimes(key, currentTime);
            Logger.debug("iCXMontAgent", "updateServerTimings() utc time is updated and updated rows :" + i);
            return i > 0;
        } catch (Exception e) {
            Log.e("iCXMontAgent", "updateServerTimings() run catch" + e.getMessage());
            return false;
        }
    }

    /**
     * The synchronized method and the inner block lock the same class monitor. The null check and
     * the assignment therefore happen under one lock, so concurrent first calls create only one
     * instance.
     */
    public static synchronized TelemetryRepository getInstance() {
        TelemetryRepository telemetryRepository;
        synchronized (TelemetryRepository.class) {
            if (instance == null) {
                instance = new TelemetryRepository();
            }
            telemetryRepository = instance;
        }
        return telemetryRepository;
    }

    public ServerTimings getLatestServerTimings() {
        return this.database.serverTimingsDao().getTiming();
    }

    /**
     * Passes both statuses to the DAO's two-status query. getTelemetryByStatus is the one-status
     * variant.
     */
    public List<TelemetryData> getTelemetryDataByStatuses(String status1, String status2) {
        return this.database.telemetryDao().getAllByStatus(status1, status2);
    }

    public int getTelemetryCount() {
        return this.database.telemetryDao().countAll();
    }

    public void insertData(TelemetryData data) {
        try {
            // Errors from the insert are logged and swallowed, so the caller gets no signal when a
            // row is not stored.
            long rowId = this.database.telemetryDao().insertTelemetryData(data);
            // Row ids go to InitialEvents only while the agent's elapsed realtime is at or
            // below 900000. Later inserts are stored and logged but not buffered.
            if (TelemetryAgent.getInstance().getElapsedRealtime() <= 900000L) {
                Logger.debug("iCXMontAgent", "insertData: row id :" + rowId);
                InitialEvents.getInstance().addEventId(rowId);
            }
            Logger.debug("iCXMontAgent", "Client app data inserted successfully" + data.toString());
        } catch (Exception e) {
            Log.e("iCXMontAgent", "insertdata()" + e.getMessage());
        }
    }

    public boolean insertOrUpdateServerTimings(ServerTimings lastSyncTime) {
        // Created before the thread starts so the worker and the caller share it. It stays false
        // if the worker never sets it.
        AtomicBoolean insertSuccess = new AtomicBoolean(false);
        Thread myThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                TelemetryRepository.this.insertServerTimingsWithRetry(insertSuccess, lastSyncTime);
            }
        });
        try {
            myThread.start();
            // join blocks the caller until both attempts have finished, which makes this method
            // synchronous despite the extra thread. The value read at the end is then final.
            myThread.join();
            myThread.interrupt();
        } catch (Exception e) {
            Log.e("iCXMontAgent", "inside insertOrUpdateServerTimings catch " + e.getMessage());
            // If the caller is interrupted during join, its interrupt flag is restored. The method
            // then returns whatever insertSuccess holds at that moment, which can be false while
            // the worker is still running.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return insertSuccess.get();
    }

    public void updateTelemetryRow(TelemetryData telemetryData) {
        this.database.telemetryDao().updateTelemetryDataList(telemetryData);
    }

    public void updateTelemetryRecord(String name, String durationType, long timeStamp, String status, long id) {
        this.database.telemetryDao().updateTimeAndStatus(name, durationType, timeStamp, status, id);
    }

    public void saveTelemetryRecord(String name, String durationType, long upTime, String status, long id) {
        this.database.telemetryDao().updateUptimeAndStatus(name, durationType, upTime, status, id);
    }

    public boolean updateServerTimeUtc(final String key, final long currentTime) {
        // Uses the same start, join and retry pattern as insertOrUpdateServerTimings. Returns true
        // only if one of the two update attempts changed at least one row.
        final AtomicBoolean updateSuccess = new AtomicBoolean(false);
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

    public void updateTelemetryTimes(long endTime, long id) {
        this.database.telemetryDao().updateEndTimeById(endTime, id);
    }

    public void addConfigData(final ConfigDbCallback callback, final ConfigData configData, final boolean updateTimer) {
        // The outcome is reported only through the callback and nothing is returned. The
        // completion handler calls onConfigDataAdded, and the Throwable handler calls
        // onConfigDataNotInserted with the same configData and updateTimer.
        Completable.fromAction(() -> TelemetryRepository.this.saveConfigData(configData)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable score) {
                Logger.debug("iCXMontAgent", "addConfigData inside onSubscribe()");
            }

            @Override
            public void onComplete() {
                Logger.debug("iCXMontAgent", "addConfigData inside onComplete()");
                callback.onConfigDataAdded();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("iCXMontAgent", "addConfigData inside onError()");
                callback.onConfigDataNotInserted(configData, updateTimer);
            }
        });
    }

    public void updateTelemetryStatus(String newStatus, String oldStatus) {
        this.database.telemetryDao().updateStatus(newStatus, oldStatus);
    }

    public void updateStatusWithTime(String status, String name, long timeStamp) {
        this.database.telemetryDao().updateStatusByNameAndTime(status, name, timeStamp);
    }

    public Completable clearTelemetryAsync() {
        // Nothing runs until the returned Completable is subscribed. The caller chooses how
        // completion and errors are handled.
        return Completable.fromAction(() -> TelemetryRepository.this.clearTelemetryData()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    public void clearProcessedData() {
        try {
            Logger.debug("iCXMontAgent", "processed data is cleared");
            // Deletes only rows whose status is exactly "Processed". Any exception is logged and
            // not rethrown.
            this.database.telemetryDao().deleteByStatus("Processed");
        } catch (Exception e) {
            Log.e("iCXMontAgent", "deleteTelemetryDataTable " + e.getMessage());
        }
    }

    public void fetchConfigData(final ConfigDbCallback callback) {
        // The DAO throws for an empty table instead of yielding null, so onConfigDataLoaded never
        // receives a null ConfigData.
        this.database.configDao().getConfigData().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<ConfigData>() {
            @Override
            public void onSubscribe(Disposable score) {
                Logger.debug("iCXMontAgent", "getConfigData inside onSubscribe()");
            }

            @Override
            public void onSuccess(ConfigData configData) {
                Logger.debug("iCXMontAgent", "getConfigData inside onSuccess()");
                callback.onConfigDataLoaded(configData);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("iCXMontAgent", "getConfigData inside onError()");
                callback.onConfigDataNotRetrieved();
            }
        });
    }

    public void fetchConfigTime(final ConfigDbCallback callback) {
        // Same query as fetchConfigData, but the result goes to onConfigTimeIsAvailable and a
        // Throwable leads to onConfigTimeIsNotAvailable.
        this.database.configDao().getConfigData().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<ConfigData>() {
            @Override
            public void onSubscribe(Disposable score) {
                Logger.debug("iCXMontAgent", "getConfigTime inside onSubscribe()");
            }

            @Override
            public void onSuccess(ConfigData configData) {
                Logger.debug("iCXMontAgent", "getConfigTime inside onSuccess()");
                callback.onConfigTimeIsAvailable(configData);
            }

            @Override
            public void onError(Throwable e) {
                // Unlike fetchConfigData, this error path also logs the exception message.
                Log.e("iCXMontAgent", "getConfigTime inside onError()" + e.getMessage());
                callback.onConfigTimeIsNotAvailable();
            }
        });
    }

    public int getProcessingCount(String parameterName) {
        // The status is fixed to the literal "Processing", the same value used by
        // getProcessingPayload and getProcessingIds.
        return this.database.telemetryDao().countByName(parameterName, "Processing");
    }

    public List<TelemetryData> getTelemetryDataByStatus(String parameterName, String status) {
        return this.database.telemetryDao().getAllByName(parameterName, status);
    }

    public List<String> getTelemetryIds(String status, String durationType1, String durationType2) {
        return this.database.telemetryDao().getStartTimeParameterNames(status, durationType1, durationType2);
    }

    public List<TelemetryData> getTelemetryDataFiltered(String name1, String name2, String status, String packageName) {
        return this.database.telemetryDao().getUnSyncedParamsFor(name1, name2, status, packageName);
    }

    public long getLatestTimestamp(String parameterName, String status) {
        return this.database.telemetryDao().getLastTimeStamp(parameterName, status);
    }

    /**
     * Returns 0 when the config table is empty, because the DAO starts from 0 and only overwrites
     * it when a row exists.
     */
    public int getConfigMonitoringInterval() {
        return this.database.configDao().getMonitoringInterval();
    }

    public List<TelemetryData> getTelemetryByStatus(String status) {
        return this.database.telemetryDao().getAllByStatus(status);
    }

    public TelemetryData getTelemetryRecord(String parameterName, String status) {
        return this.database.telemetryDao().getLastRecordByStatus(parameterName, status);
    }

    public List<TelemetryData> getTelemetryRecords(String name1, String name2, String status) {
        return this.database.telemetryDao().getAllByNames(name1, name2, status);
    }

    public String getPackageName(String parameterName) {
        return this.database.telemetryDao().getPackageName(parameterName);
    }

    public String getProcessingPayload(String parameterName) {
        return this.database.telemetryDao().getLastRecordedValue(parameterName, "Processing");
    }

    public List<String> getProcessingIds(String parameterName) {
        // Reads values only for rows whose status is "Processing", on the caller's thread like the
        // other direct DAO calls here.
        return this.database.telemetryDao().getParameterValues(parameterName, "Processing");
    }

    public List<String> getParameterNamesByStatus(String status) {
        return this.database.telemetryDao().fetchParameterNames(status);
    }

    public int countTelemetry(String name, String status1, String status2) {
        // Passes one name and two statuses to the DAO's getUnSyncedPreviousRecords count and
        // returns the result directly on the calling thread.
        return this.database.telemetryDao().getUnSyncedPreviousRecords(name, status1, status2);
    }
}
