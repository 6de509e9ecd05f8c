/*
 * Gives the rest of the library one shared entry point to the Room database, which it takes from
 * the Dagger component on first use. Config reads and writes run on the io scheduler and report
 * back on the main thread through a ConfigDbCallback, so callers act in those callbacks rather
 * than on return values. Server timing inserts and updates block the caller while a worker thread
 * tries them, with one retry, and then return a success flag. The remaining telemetry and config
 * methods pass straight through to the DAOs on the calling thread, and three telemetry queries are
 * fixed to the Processing state.
 */
package com.norvivo.remotemonitoringlib.room;

import android.util.Log;

import com.norvivo.remotemonitoringlib.DaggerWrapper;
import com.norvivo.remotemonitoringlib.pojo.ConfigData;
import com.norvivo.remotemonitoringlib.pojo.ServerTimings;
import com.norvivo.remotemonitoringlib.pojo.TelemetryData;
import com.norvivo.remotemonitoringlib.utils.ICXLog;
import com.norvivo.remotemonitoringlib.utils.InitialEvents;
import com.norvivo.remotemonitoringlib.utils.TelemetryUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseClient {
    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls build only one
     * instance.
     */
    private static DatabaseClient instance;
    private final RoomAppDataBase roomAppDataBase;

    private DatabaseClient() {
        // The database is read once here from DaggerWrapper's component, so the first getInstance
        // call depends on that component being available.
        roomAppDataBase = DaggerWrapper.getNetComponent().getRoomAppDataBase();
    }

    public static synchronized DatabaseClient getInstance(){
        if(instance == null){
            instance = new DatabaseClient();
        }
        return instance;
    }

    /**
     * Inserts the config row in the background, replacing any row with the same id. On success,
     * onConfigDataAdded runs on the main thread. On any failure, onConfigDataNotInserted receives
     * the same configData and addToInternalParams flag unchanged, since this method does nothing
     * else with the flag.
     */
    public void addConfigData(final ConfigDbCallback configDbCallback, final ConfigData configData, final boolean addToInternalParams){
        // subscribeOn puts the insert on the io scheduler even though it comes after observeOn in
        // the chain. observeOn moves the completion and error callbacks to the main thread.
        Completable.fromAction(() -> roomAppDataBase.configDao().insertData(configData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ICXLog.d("telemetryApp","addConfigData inside onSubscribe()");
                    }

                    @Override
                    public void onComplete() {
                        ICXLog.d("telemetryApp","addConfigData inside onComplete()");
                        configDbCallback.onConfigDataAdded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("telemetryApp","addConfigData inside onError()");
                        configDbCallback.onConfigDataNotInserted(configData, addToInternalParams);
                    }
                });
    }

    /**
     * Inserts synchronously on the caller's thread. Any exception is logged and swallowed, so the
     * caller gets no failure signal.
     */
    public void insertData(TelemetryData telemetryData){
        try{
            long row = roomAppDataBase.telemetryDataDao().insertData(telemetryData);
            // Row ids inserted while the current up time is at most 900 are also recorded in
            // InitialEvents. Later inserts are only logged.
            if (TelemetryUtils.getInstance().getCurrentUpTime() <= 900) {
                ICXLog.d("telemetryApp", "insertData: row id :" + row);
                InitialEvents.getInstance().addEventId(row);
            }
            ICXLog.d("telemetryApp", "Client app data inserted successfully" + telemetryData.toString());
        }catch (Exception e){
            Log.e("telemetryApp", "insertdata()" + e.getMessage());
        }
    }

    /**
     * Loads the first config row in the background and passes it to onConfigDataLoaded on the main
     * thread. An empty table, signalled by EmptyResultSetException from getAll, or any other error
     * goes to onConfigDataNotRetrieved.
     */
    public void getConfigData(final ConfigDbCallback configDbCallback){
        roomAppDataBase.configDao().getAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<ConfigData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ICXLog.d("telemetryApp","getConfigData inside onSubscribe()");
                    }

                    @Override
                    public void onSuccess(ConfigData configData) {
                        ICXLog.d("telemetryApp","getConfigData inside onSuccess()");
                        configDbCallback.onConfigDataLoaded(configData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("telemetryApp","getConfigData inside onError()");
                        configDbCallback.onConfigDataNotRetrieved();
                    }
                });
    }

    /**
     * Runs the same query as getConfigData, but reports through onConfigTimeIsAvailable, or
     * onConfigTimeIsNotAvailable on an empty table or error. The caller can therefore tell which
     * request produced the answer.
     */
    public void getConfigTime(final ConfigDbCallback configDbCallback){
        roomAppDataBase.configDao().getAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<ConfigData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ICXLog.d("telemetryApp","getConfigTime inside onSubscribe()");
                    }

                    @Override
                    public void onSuccess(ConfigData configData) {
                        ICXLog.d("telemetryApp","getConfigTime inside onSuccess()");
                        configDbCallback.onConfigTimeIsAvailable(configData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("telemetryApp","getConfigTime inside onError()");
                        configDbCallback.onConfigTimeIsNotAvailable();
                    }
                });
    }

    /**
     * getParameterValue, getCount and getParameterValues all run synchronously and limit their
     * query to rows in the Processing state.
     */
    public String getParameterValue(String parameterName) {
        return roomAppDataBase.telemetryDataDao().getParameterValue(parameterName, "Processing");
    }

    public int getCount(String parameterName) {
        return roomAppDataBase.telemetryDataDao().getCount(parameterName, "Processing");
    }

    public List<String> getParameterValues(String parameterName){
        return roomAppDataBase.telemetryDataDao().getParameterValues(parameterName, "Processing");
    }

    /**
     * Passes straight through to the DAO on the caller's thread. The two state values this class
     * uses literally are Processing and Processed.
     */
    public void changeProcessState(String parameterValue, String processState){
        roomAppDataBase.telemetryDataDao().changeProcessState(parameterValue, processState);
    }

    public List<String> getParametersList(String internalParameter){
        return roomAppDataBase.telemetryDataDao().getParametersList(internalParameter);
    }


    /**
     * Blocks the caller until a worker thread has tried the insert, and tried once more if the
     * first try failed. Returns true only when a try yields a row id other than -1. An exception
     * inside a try counts as a failure. The AtomicBoolean carries the result from the worker back
     * to this thread.
     */
    public boolean insertOrUpdateServerTimings(final ServerTimings serverTimings){
        AtomicBoolean status = new AtomicBoolean(false);

        Thread t1 = new Thread(() -> {
            status.set(insertServerTimings(serverTimings));
            if(!status.get()){
                ICXLog.d("telemetryApp", "insertOrUpdateServerTimings insertion failed");
                status.set(insertServerTimings(serverTimings));
            }
        });
        // join waits for the worker to finish, so the interrupt that follows reaches a thread that
        // has already ended. If join is interrupted, the exception is logged and whatever status
        // has been set so far is returned.
        try {
            t1.start();
            t1.join();
            t1.interrupt();
        }catch (Exception ex){
            Log.e("telemetryApp", "inside insertOrUpdateServerTimings catch " + ex.getMessage());
        }
        return status.get();
    }


    private  boolean insertServerTimings(final ServerTimings serverTimings){
        boolean isInserted = false;
        try{
            long data = roomAppDataBase.serverTimingsDao().insert(serverTimings);
            ICXLog.d("telemetryApp","insertServerTimings  Complete id "+ data);
            // The DAO returns -1 when no row was written, and an exception leaves isInserted
            // false.
            isInserted = (data != -1);
        }catch (Exception ex){
            Log.e("telemetryApp","inside insertOrUpdateServerTimings run catch " + ex.getMessage());
        }
        return isInserted;
    }


    /**
     * Uses the same blocking one-retry pattern as insertOrUpdateServerTimings, here for the UPDATE
     * of timezone and upTime. Returns true only when a try changes at least one row, so an empty
     * table gives false after both tries.
     */
    public boolean updateServerTimings(String timezone, long timestamp){
        AtomicBoolean status = new AtomicBoolean(false);
        Thread t1 = new Thread(() -> {
            status.set(updateServerTime(timezone, timestamp));
            if(!status.get()){
                ICXLog.d("telemetryApp", "updateServerTimings() utc time is not  updated ");
                status.set(updateServerTime(timezone, timestamp));
            }
        });

        try {
            t1.start();
            t1.join();
            t1.interrupt();
        }catch (Exception ex){
            Log.e("telemetryApp", "updateServerTimings() catch" + ex.getMessage());
        }
        return status.get();
    }

    private boolean updateServerTime(String timezone, long timestamp){
        boolean status =false;
        try{
            int updatedRows = roomAppDataBase.serverTimingsDao().updateCreatedTime(timezone, timestamp);
            ICXLog.d("telemetryApp", "updateServerTimings() utc time is updated and updated rows :" + updatedRows);
            // Zero updated rows means the table had no row to update, and that counts as a
            // failure.
            if(updatedRows >0) {
                status = true;
            }
        }catch (Exception ex){
            Log.e("telemetryApp", "updateServerTimings() run catch" + ex.getMessage());
        }
        return status;
    }


    /**
     * Deletes all server timings on the io scheduler without reporting back to any caller.
     * Failures are only logged.
     */
    public void deleteServerTimings(){
        Completable.fromAction(() -> roomAppDataBase.serverTimingsDao().delete())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        ICXLog.d("telemetryApp","deleteServerTimings inside onComplete()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("telemetryApp","Error occurred during db operations"+ e.getMessage());
                    }
                });
    }

    /**
     * Reads synchronously on the caller's thread.
     */
    public ServerTimings getServerTimings() {
        return roomAppDataBase.serverTimingsDao().getServerTimings();
    }

    /**
     * Removes only rows in the Processed state. The log line is written before the delete, so it
     * appears even when the delete fails. Exceptions are logged and swallowed.
     */
    public void deleteTelemetryDataTable() {
        try {
            ICXLog.d("telemetryApp", "processed data is cleared");
            roomAppDataBase.telemetryDataDao().deleteTelemetryTable("Processed");
        }catch (Exception ex){
            Log.e("telemetryApp","deleteTelemetryDataTable "+ ex.getMessage());
        }
    }

    /**
     * Returns a Completable that deletes nothing until the caller subscribes. It then runs on the
     * io scheduler and signals completion or error on the main thread.
     */
    public Completable deleteAll(){
        return Completable.fromAction(() -> roomAppDataBase.telemetryDataDao().deleteAll())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sets createdAt on every config row in the background. Completion and failure are only
     * logged.
     */
    public void updateConfigData(String createdAt){
        Completable.fromAction(() -> roomAppDataBase.configDao().updateConfigData(createdAt))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        ICXLog.d("telemetryApp","updateConfigData inside onComplete()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("telemetryApp","Error occurred during db operations"+ e.getMessage());
                    }
                });
    }

    /**
     * This method and the ones below forward straight to the DAOs. They run synchronously on the
     * calling thread and let DAO exceptions reach the caller.
     */
    public List<TelemetryData> getTelemetryData(String internalParameters, String processState){
        return roomAppDataBase.telemetryDataDao().getTelemetryData(internalParameters, processState);
    }

    public void changeStatusAfterReboot(String internalParameter, String priority, long upTime){
        roomAppDataBase.telemetryDataDao().changeStatusAfterReboot(internalParameter, priority, upTime);
    }

    public int getRebootCount(String parameterName, String internalParameter, String state){
        return roomAppDataBase.telemetryDataDao().getRebootCount(parameterName, internalParameter, state);
    }

    /**
     * Returns 0 when the config table is empty, because the DAO falls back to 0 when it finds no
     * row.
     */
    public int getMonitoringInterval(){
        return roomAppDataBase.configDao().getMonitoringInterval();
    }

    public List<String> getDistinctOnStateParametersList(String processState, String internalParameter, String inValue){
        return roomAppDataBase.telemetryDataDao().getDistinctOnStateParametersList(processState, internalParameter, inValue);
    }

    public List<TelemetryData> getDataByStatus(String internalParameter, String processState){
        return roomAppDataBase.telemetryDataDao().getDataByStatus(internalParameter, processState);
    }

    public TelemetryData getOnStateChangeLastEntry(String parameterName, String processState){
        return roomAppDataBase.telemetryDataDao().getOnStateChangeLastEntry(parameterName, processState);
    }

    /**
     * updateOnStateChangeData and updateOnStateChangeDataUpTime take the same arguments, including
     * the row id, and each passes them unchanged to its own DAO method.
     */
    public void updateOnStateChangeData(String parameterName, String processState, long upTime, String currentValue, long id){
        roomAppDataBase.telemetryDataDao().updateOnStateChangeData(parameterName, processState, upTime, currentValue, id);
    }

    public int getTotalEntries(){
        return roomAppDataBase.telemetryDataDao().getNoOfEntries();
    }


    public void updateOnStateChangeDataUpTime(String parameterName, String processState, long upTime, String currentValue, long id){
        roomAppDataBase.telemetryDataDao().updateOnStateChangeDataUpTime(parameterName, processState, upTime, currentValue, id);
    }

    public void updateTimeStamp(long timeStamp, long id){
        roomAppDataBase.telemetryDataDao().updateTimeStamp(timeStamp, id);
    }

    public List<TelemetryData> getNotProcessedTelemetryData(String processState){
        return roomAppDataBase.telemetryDataDao().getNotProcessedTelemetryData(processState);
    }

    public List<TelemetryData> getDurationDataByStatus(String parameterName, String type, String processState){
        return roomAppDataBase.telemetryDataDao().getDurationDataByStatus(parameterName, type, processState);
    }

    public void updateData(TelemetryData telemetryData){
        roomAppDataBase.telemetryDataDao().updateData(telemetryData);
    }
}
