/*
 * Uploads JSON telemetry records to Kinesis streams through a KinesisRecorder and keeps failed
 * records for a later retry. sendRecord and retryOfflineUpload both go through sendRecords, which
 * queues up to about 100 KB and flushes on an I/O thread. The result is handled on the main
 * thread, which recurses for any held-back remainder. Failed batches land in a bounded ring that
 * is persisted through TelemetryAgent; later success either clears the ring or triggers
 * retryOfflineUpload. initializeKinesis must run first, because until it builds the recorder,
 * sends are only logged.
 */
package app.monitor;

import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;
import com.amazonaws.regions.Regions;
import com.amazonaws.retry.PredefinedRetryPolicies;
import com.amazonaws.retry.RetryPolicy;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import core.AppContainer;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.json.JSONObject;

public class KinesisUploader {

    private static KinesisUploader instance;

    /**
     * Loaded on the first initializeKinesis call and reused by the credentials provider, so it
     * must be set before any upload asks for credentials.
     */
    private SharedPreferences prefs = null;

    boolean sendingPartial = false;
    List<JSONObject> pendingRecords = null;

    /**
     * Null until initializeKinesis succeeds; each initializeKinesis call nulls it first, so a
     * failed re-initialization leaves no recorder.
     */
    private KinesisRecorder recorder;

    private String streamName;
    private String offlineStreamName;
    /**
     * These three are read from singletons when the uploader is first created, so AppContainer
     * must already hold its context and PrefStore by the first getInstance call.
     */
    private Context context = AppContainer.getInstance().getContext();
    private PrefStore prefStore = AppContainer.getInstance().getPrefStore();
    private TelemetryAgent telemetryAgent = TelemetryAgent.getInstance();

    /**
     * Holds at most 672 records; CircularFifoQueue evicts the oldest entry when one is added to a
     * full queue, so the persisted backlog never grows past that count.
     */
    private CircularFifoQueue<JSONObject> failedRecords = new CircularFifoQueue<JSONObject>(672);

    private KinesisUploader() {}

    public static KinesisUploader getInstance() {
        if (instance == null) {
            instance = new KinesisUploader();
        }
        return instance;
    }

    /**
     * Only an AmazonServiceException with status 400 and error code UnrecognizedClientException
     * (exact case) or InvalidSignatureException (any case) sends the key-error broadcast; any
     * other throwable fails the cast and is only logged.
     */
    private void handleKinesisError(Throwable e, Context context) {
        if (e != null) {
            try {
                AmazonServiceException ase = (AmazonServiceException) e;
                Log.e("iCXMontAgent", "handleKinesisError: " + ase.getErrorCode() + "_" + ase.getErrorType() + "_" + ase.getStatusCode());
                if (400 == ase.getStatusCode() && ("UnrecognizedClientException".equals(ase.getErrorCode())
                        || ase.getErrorCode().equalsIgnoreCase("InvalidSignatureException"))) {

                    sendKeyErrorBroadcast(context);

                }
            }catch (Exception e2){
                Log.e("handleKinesisError: ", e2.getMessage());
            }

        }
    }

    private void flushRecorder() {
        recorder.submitAllRecords();
    }

    /**
     * Appends to the ring, then hands the whole ring, not just the new records, to TelemetryAgent,
     * so the persisted copy matches failedRecords after this call.
     */
    private void saveDroppedRecords(List<JSONObject> records) {
        if (failedRecords != null) {
            failedRecords.addAll(records);
            telemetryAgent.saveOfflineRecordsToPrefs(failedRecords);
            Log.d("iCXMontAgent", "saveDropRecord: Record saved for retrying count: " + failedRecords.size());
        }
    }

    /**
     * The broadcast carries no extras and reaches only receivers that hold the named permission.
     */
    private void sendKeyErrorBroadcast(Context context) {
        Logger.info("iCXMontAgent", "inside handleKinesisError: ");
        Intent intent1 = new Intent();
        intent1.setAction("com.norvivo.remotemonitoring.kinesiskeyerrornotify");
        context.sendBroadcast(intent1, "com.norvivo.icx.BROADCAST_PERMISSION");
    }

    /**
     * offline selects offlineStreamName and marks a batch that came from the persisted backlog,
     * which changes how the callbacks treat saved data.
     */
    private void sendRecords(final List<JSONObject> records, final boolean offline) {
        double kinesisRecordSize = 0;
        // Both fields are reset on every call. The recursive call from the completion handler
        // overwrites them for the next part; the handler itself keeps its own copies.
        sendingPartial = false;
        pendingRecords = null;

        final Context context = this.context;

        // With no recorder the batch is only logged; it is neither queued nor saved for retry.
        if (recorder != null) {

            // Queue records until 100 KB are reached; the rest is sent once this part has been flushed
            for (int i = 0; i < records.size(); i++) {

                // Size counts the bytes of each record's JSON text. The record that brings the
                // total to 100 KB or more is held back, along with every record after it, unless
                // it is the first, which goes alone. Example: with 40 KB records, two are queued
                // (80 KB), and the third (120 KB) starts pendingRecords.
                kinesisRecordSize += records.get(i).toString().getBytes().length;

                if ((kinesisRecordSize / 1024) < 100.0 || i == 0) {

                    Logger.debug("iCXMontAgent", "sendKinesisRecord " + records.get(i).toString() + "\n");
                    recorder.saveRecord(records.get(i).toString().getBytes(), ((offline) ? offlineStreamName : streamName));
                } else {
                    sendingPartial = true;
                    pendingRecords = new ArrayList<>();
                    for (int j = i; j < records.size(); j++) {
                        pendingRecords.add(records.get(j));
                    }
                    break;
                }
            }
            // The callbacks below decide what follows the flush: send the next part, retry offline
            // data, or save the batch. They read this call's part, not the fields, which a later
            // call resets.
            final boolean partSent = sendingPartial;
            final List<JSONObject> remainder = pendingRecords;
            // flushRecorder runs on an RxJava io thread, while both callbacks run on the Android
            // main thread.
            Completable.fromAction(() -> flushRecorder())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable dbResult) {
                            Logger.debug("iCXMontAgent", " onSubscribe subscribed");
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("iCXMontAgent", " onComplete sendKinesisRecord");
                            try {
                                // Empties the recorder's local store after a successful submit so
                                // the next flush does not resend this part.
                                recorder.deleteAllRecords();
                                if (partSent && remainder.size() != 0) {
                                    Logger.info("iCXMontAgent", "########## successfully uploaded part of data to TelemetryServer  ##########\n" + "sending next part");
                                    // For a backlog upload, the saved copy is replaced by only the
                                    // unsent remainder before recursing, so a failure in a later
                                    // part keeps just what was not uploaded. Example: with 10
                                    // saved records and the first 6 sent, the store then holds the
                                    // last 4.
                                    if(offline) {
                                        prefStore.removeOfflineData("PREF_TEL_SAVED_RECORDS");
                                        failedRecords.clear();
                                        saveDroppedRecords(remainder);
                                    }
                                    // Recurses with the remainder. Each pass queues less than 100
                                    // KB, or one larger record alone.
                                    sendRecords(remainder, offline);
                                } else {
                                    // All of this call's records went out, so a backlog upload
                                    // deletes the saved copy and empties the ring.
                                    if (offline) {
                                        prefStore.removeOfflineData("PREF_TEL_SAVED_RECORDS");
                                        failedRecords.clear();
                                    }
                                    // A live upload that succeeds while saved records exist starts
                                    // a backlog retry; the cleanup in the else branch runs only
                                    // once nothing saved remains.
                                    if (telemetryAgent.getSavedOfflineRecords() != null && telemetryAgent.getSavedOfflineRecords().size() > 0) {
                                        Logger.info("iCXMontAgent", "########## successfully uploaded to TelemetryServer  ##########\n" + "retrying existing offline data");
                                        retryOfflineUpload();
                                    } else {
                                        KeySetTracker.getInstance().clearPendingKeys();
                                        prefStore.clearDeviceIp();
                                        prefStore.removePairingAttempt("srcufailureattempt");
                                        prefStore.removePairingAttempt("srcupairingattempt");
                                        Logger.info("iCXMontAgent", "########## successfully uploaded to TelemetryServer  ##########");
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("iCXMontAgent", "sendKinesisRecord onComplete: Exception" + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.debug("iCXMontAgent", " onError:  " + e.getMessage());
                            try {
                                // deleteAllRecords discards what was queued, so the batch survives
                                // only through saveDroppedRecords below; commitPendingKeys returns
                                // deactivated keys to the active set.
                                recorder.deleteAllRecords();
                                KeySetTracker.getInstance().commitPendingKeys();
                                Log.d("iCXMontAgent", "onError: b4 handleKinesisError");
                                handleKinesisError(e, context);

                                Log.d("iCXMontAgent", "onError: after handleKinesisError");
                                Log.d("iCXMontAgent", "onError: b4 saveDropRecord" + records.size());

                                // records is this call's full list, including any held-back
                                // remainder, so a failed backlog upload replaces the ring with
                                // exactly what this call was asked to send, while a failed live
                                // upload is appended to it.
                                if (offline) failedRecords.clear();
                                saveDroppedRecords(records);
                            } catch (Exception e2) {
                                Log.e("iCXMontAgent", "sendKinesisRecord onError: Exception" + e2.getMessage());
                            }
                        }
                    });
        } else {
            for (JSONObject rec : records) {
                Logger.debug("iCXMontAgent", "sendKinesisRecord " + rec.toString() + "\n");
            }
            Log.e("iCXMontAgent", " mKinesisRecorder is null");
        }
    }

    /**
     * Rebuilds the recorder from values in SharedPreferences: stream names, region and
     * credentials. It ends with retryOfflineUpload so a saved backlog is sent as soon as a
     * recorder exists.
     */
    public void initializeKinesis(Context context) {
        try {
            recorder = null;
            if (prefs == null) {
                prefs = context.getSharedPreferences("com.norvivo.icx.ICX_PREF", Context.MODE_PRIVATE);
            }

            streamName = prefs.getString("KINESIS_STREAM_NAME", "");
            offlineStreamName = prefs.getString("KINESIS_OFFLINE_STREAM_NAME", "");
            Logger.debug("iCXMontAgent", "inside initializeKinesis");
            AWSCredentialsProvider cedProvider = new AWSCredentialsProvider() {
                @Override
                public AWSCredentials getCredentials() {
                    String KINESIS_ACCESS_KEY = prefs.getString("KINESIS_ACCESS_KEY", "YOUR_AWS_ACCESS_KEY_ID");
                    String KINESIS_SECRET_KEY = prefs.getString("KINESIS_SECRET_KEY", "YOUR_AWS_SECRET_ACCESS_KEY");
                    AWSCredentials credentials = new BasicAWSCredentials(KINESIS_ACCESS_KEY, KINESIS_SECRET_KEY);
                    return credentials;
                }

                @Override
                public void refresh() {
                }
            };
            // With no retries, one failed request reaches onError at once, and the batch goes to
            // the failed-record ring.
            RetryPolicy retryPolicy = PredefinedRetryPolicies.NO_RETRY_POLICY;
            ClientConfiguration clientConfig = new ClientConfiguration();
            clientConfig.setRetryPolicy(retryPolicy);
            KinesisRecorderConfig kinesisRecorderConfig = new KinesisRecorderConfig(clientConfig);
            String KINESIS_AWS_REGION = prefs.getString("KINESIS_AWS_REGION", "");
            // Regions.fromName throws on an empty or unknown region name; the catch below logs it
            // and recorder stays null. Queued records are kept under the app-private ICX_TEL
            // directory.
            recorder = new KinesisRecorder(context.getDir("ICX_TEL", 0), Regions.fromName(KINESIS_AWS_REGION),
                    cedProvider, kinesisRecorderConfig);

            retryOfflineUpload();
        }catch (Exception e){
            Log.e("iCXMontAgent","initializeKinesis: Exception"+e);
        }
    }

    public void retryOfflineUpload() {
        Log.d("iCXMontAgent", "retryTelUpload: called");
        List<JSONObject> savedJsonList = telemetryAgent.getSavedOfflineRecords();
        if (savedJsonList != null && savedJsonList.size() > 0) {
            Log.d("iCXMontAgent", "retryTelReUpload: savedJsonList size" + savedJsonList.size());
            for (JSONObject offlineRec : savedJsonList) {
                Log.d("iCXMontAgent", "retry upload json obj : " + offlineRec.toString() + "\n");
            }
            sendRecords(savedJsonList, true);
        } else {
            Log.d("iCXMontAgent", "tryTelReUpload: No saved tel data available to upload ");
        }
    }

    /**
     * Wraps one live record in a list so it takes the same split, flush and failure path as a
     * batch.
     */
    public void sendRecord(JSONObject jsonObject) {
        List<JSONObject> records = new ArrayList<>();
        records.add(jsonObject);
        sendRecords(records, false);
    }
}
