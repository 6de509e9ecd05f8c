/*
 * Runs three network measurements and reports them through callbacks: download rate over HTTP,
 * ping average and jitter through the system ping tool, and upload rate to an S3 bucket. Each
 * public start method runs the slow work on a new thread. Download and ping results go to the one
 * SpeedTestListener set with setListener, while upload results go to the UploadCallback passed in.
 * The pingRunning and speedTestRunning flags refuse a second ping or download run while one is
 * active, and the worker clears them when it ends. Setting the listener to null makes running
 * download and ping loops stop early without a report.
 */
package app.cpe.device;

import logging.Logger;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedTester {
    /**
     * Created by the first getInstance call; every later call returns the same object.
     */
    private static SpeedTester instance = null;
    /**
     * Latencies in milliseconds from the current jitter run; cleared at the start of each run.
     */
    private final ArrayList<Double> pingResults = new ArrayList<>();
    public boolean pingRunning = false;
    public boolean speedTestRunning = false;
    private SpeedTestListener listener;
    /**
     * Pings still to send in the current jitter run, counting down from 10.
     */
    private int pingCountdown;
    private TransferUtility transferUtility;
    /**
     * Set by startUploadSpeedTest and read by the timeout thread, which uses it to cancel a
     * transfer that has not finished.
     */
    private TransferObserver uploadObserver;

    private SpeedTester() {
    }

    public static SpeedTester getInstance() {
        if (instance == null) {
            instance = new SpeedTester();
        }
        return instance;
    }

    /**
     * Returns a 20 MiB file (20 * 1024 * 1024 = 20,971,520 bytes) in app storage for the upload
     * test. The length is set only when the file is newly created, so an existing file is reused
     * as it is. On an I/O error the File is still returned, so the caller must check exists().
     */
    private File createUploadFile(Context context){
        File file = new File(context.getFilesDir(), "testFile");

        try {
            if (file.createNewFile()) {
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.setLength(20 * (1024 * 1024));
                }
            }
        } catch (IOException exp) {
            Log.e(CPEParameters.getCpeTag(), "createFile: ", exp);
        }
        return file;
    }

    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            boolean deleted = file.delete();
            Logger.debug(CPEParameters.getCpeTag(), "deleted: " + deleted);
        }
    }

    /**
     * Runs one ping to the destination and returns the avg round-trip time. It returns 0.0 if the
     * command fails, prints no avg line or cannot be parsed, and callers treat 0.0 as unreachable.
     * The icx.ping system property can replace the ping binary path.
     */
    private double measurePingLatency(String destination) {
        double result = 0.0;
        Process process = null;

        try {
            String[] command = {System.getProperty("icx.ping", "/system/bin/ping"), "-c", "1", destination};
            process = Runtime.getRuntime().exec(command);
            String line;
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                while ((line = bufferedReader.readLine()) != null) {
                    // Stops at the summary line; if no line matches, line ends as null and the
                    // result stays 0.0.
                    if (line.length() > 0 && line.contains("avg")) {
                        break;
                    }
                }
            }

            // take the average value from the ping summary line
            if (line != null) {
                // For a summary such as "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms", splitting at
                // = leaves " 1.2/3.4/5.6/0.7 ms", and the second field after splitting at / is
                // 3.4.
                result = Double.parseDouble(line.split("=")[1].split("/")[1]);
            }
        } catch (Exception exp) {
            Log.e(CPEParameters.getCpeTag(), "getIcmpLatency: ", exp);
        } finally {
            if (process != null) {
                // Ends the child process even if reading failed part way.
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Streams the URL for at most about 15 seconds and reports the average rate in kilobits per
     * second through onDownloadUpdate, or the exception message through onError. The finally block
     * clears speedTestRunning on every return, so a later startDownloadSpeedTest call can start
     * again.
     */
    private void measureDownloadSpeed(String url) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            URL src = new URL(url);
            urlConnection = (HttpURLConnection) src.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(4000);
            urlConnection.connect();
            //to get elapsed time of donwload
            final double startTime = SystemClock.elapsedRealtime();

            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            byte[] buffer = new byte[1024];
            int bufferLength;
            double total = 0;
            //read data buffer for 15 sec
            while ((bufferLength = bufferedInputStream.read(buffer)) != -1 &&
                    (SystemClock.elapsedRealtime() - startTime) < 15000) {
                // A listener cleared during the read ends the test without a report; the finally
                // block still resets the flag.
                if (listener != null) {
                    total += bufferLength;
                } else {
                    return;
                }
            }
            //speed in kilobits per second
            final double trialTime = (SystemClock.elapsedRealtime() - startTime) / 1000;
            double trialSize = total / 1000;

            // Example: 3,000,000 bytes in 15 s gives 3000 kB / 15 s = 200 kB/s, and times 8 that
            // is 1600 kbit/s. The next line rounds this to two decimals.
            double downloadSpeed = ((trialSize / trialTime) * 8);
            downloadSpeed = Math.round((downloadSpeed * 100.0)) / 100.0;

            if (listener != null) {
                listener.onDownloadUpdate(downloadSpeed);
            }
        } catch (Exception exp) {
            Log.e(CPEParameters.getCpeTag(), "requestInternetSpeed: Exception" + exp.getMessage());
            if (listener != null) {
                listener.onError(exp.getMessage());
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException exp) {
                    Log.e(CPEParameters.getCpeTag(), "requestInternetSpeed: Exception " + exp.getMessage());
                }
            }
            speedTestRunning = false;
        }
    }

    /**
     * Sends 10 single pings in sequence, then reports the mean latency and the jitter, both
     * rounded to two decimals, through onPingJitterUpdate. Any ping returning 0.0 aborts the whole
     * run with onError. Each return path and the catch block clear pingRunning.
     */
    private void measurePingJitter(String url) {
        try {
            pingResults.clear();
            pingCountdown = 10;

            while (pingCountdown > 0) {
                if (listener == null) {
                    pingRunning = false;
                    return;
                }

                double latency = measurePingLatency(url);

                if (latency > 0) {
                    pingResults.add(latency);
                } else {
                    // Thrown only to reach the catch block, which passes this message to onError.
                    throw new InterruptedException("Host invalid or not reachable");
                }

                pingCountdown--;
            }

            // jitter: mean absolute difference between consecutive pings
            double totalJitter = 0.0;
            for (int i = 0; i < pingResults.size() - 1; i++) {
                if (listener == null) {
                    pingRunning = false;
                    return;
                }

                totalJitter += Math.abs(pingResults.get(i) - pingResults.get(i + 1));
            }

            double average = pingResults.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
            // Jitter divides by the number of differences, size - 1. Pings 10, 12, 11 give |10-12|
            // + |12-11| = 3, and 3 / 2 = 1.5; with 10 pings there are 9 differences. Formatting
            // with Locale.US symbols keeps a dot as the decimal separator, which parseDouble
            // needs.
            double jitter = Double.parseDouble(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(totalJitter / (pingResults.size() - 1)));
            average = Double.parseDouble(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(average));

            if (listener != null) {
                listener.onPingJitterUpdate(url, average, jitter);
            }

            pingRunning = false;
        } catch (Exception exp) {
            Log.e(CPEParameters.getCpeTag(), "requestPingJitter: Exception " + exp.getMessage());
            if (listener != null) {
                listener.onError(exp.getMessage());
            }
            pingRunning = false;
        }
    }

    /**
     * Polls once per second for up to 15 seconds until a transfer listener callback sets
     * isUploaded[0]. On timeout it reports the speed from the last progress update through
     * onFinished, then cancels the transfer by its observer id.
     */
    private void waitForUploadCompletion(boolean[] isUploaded, UploadCallback callback, double[] uploadSpeed) {
        int timeOutCount = 0;
        try {
            while (!isUploaded[0] && timeOutCount < 15) {
                Thread.sleep(1000);
                timeOutCount++;
                Logger.debug(CPEParameters.getCpeTag(), "getUploadedFileKey: timeoutCount: " + timeOutCount);
            }
        } catch (InterruptedException exp) {
            Log.e(CPEParameters.getCpeTag(), "requestUploadSpeed: ", exp);
            // Restores the interrupt flag for later code; the timeout handling below still runs.
            Thread.currentThread().interrupt();
        }

        if (!isUploaded[0]) {
            callback.onFinished(uploadSpeed[0]);
            if (transferUtility != null) {
                transferUtility.cancel(uploadObserver.getId());
            }
        }
    }

    /**
     * A null address is how startPingTest signals that neither host answered. In that case, or
     * when a run is active, the listener gets an error instead of a new thread.
     */
    private void startPingJitter(String serverAddress) {
        if (!pingRunning && serverAddress != null) {
            Logger.info(CPEParameters.getCpeTag(), "requestPingJitter: Started");
            // Set before the thread starts, so a call that arrives meanwhile is refused.
            pingRunning = true;

            new Thread(() -> measurePingJitter(serverAddress)).start();
        } else {
            Logger.info(CPEParameters.getCpeTag(), "requestPingJitter: Request running");
            if (listener != null) {
                String error = pingRunning ? "Request already running" : "Host not reachable";
                listener.onError(error);
            }
        }
    }

    public void setListener(SpeedTestListener listener) {
        this.listener = listener;
    }

    /**
     * Starts one download measurement on a new thread; while one is running, further calls only
     * report an error.
     */
    public void startDownloadSpeedTest(String serverUrl) {
        if (!speedTestRunning) {
            Logger.info(CPEParameters.getCpeTag(), "requestInternetSpeed: Started");
            speedTestRunning = true;

            new Thread(() -> measureDownloadSpeed(serverUrl)).start();
        } else {
            Logger.info(CPEParameters.getCpeTag(), "requestInternetSpeed: Speed test already Running");
            if (listener != null) {
                listener.onError("Speed test already running");
            }
        }
    }

    /**
     * Picks the first of the two addresses that answers a single ping and measures jitter against
     * it. The probing pings run on the calling thread, so this call blocks for up to two ping
     * commands. The secondary address is tried only when the primary returns 0.0.
     */
    public void startPingTest(String primaryAddress, String secondaryAddress) {
        String selectedServerAddress = null;

        if (measurePingLatency(primaryAddress) != 0.0) {
            selectedServerAddress = primaryAddress;
        } else {
            if (measurePingLatency(secondaryAddress) != 0.0) {
                selectedServerAddress = secondaryAddress;
            }
        }

        if (selectedServerAddress != null) {
            startPingJitter(selectedServerAddress);
        } else {
            startPingJitter(null);
        }
    }

    /**
     * Uploads the 20 MiB test file with temporary session credentials. It reports the rate in
     * kilobits per second through callback.onFinished, or a message through onFailed. The transfer
     * listener and a separate timeout thread share the one-element isUploaded and uploadSpeed
     * arrays; the arrays let these callbacks change values that are captured through effectively
     * final locals.
     */
    public void startUploadSpeedTest(Context context, String secretKey, String accessKey, String bucketName, String region, String sessionToken, String deviceId, UploadCallback callback) {
        TransferNetworkLossHandler.getInstance(context);

        BasicSessionCredentials credentials = new BasicSessionCredentials(accessKey, secretKey, sessionToken);
        AmazonS3Client s3Client = new AmazonS3Client(credentials, Region.getRegion(region));
        // When the icx.s3.endpoint system property is set, it replaces the regional S3 endpoint.
        if (System.getProperty("icx.s3.endpoint") != null) s3Client.setEndpoint(System.getProperty("icx.s3.endpoint"));
        transferUtility = TransferUtility.builder()
                .defaultBucket(bucketName)
                .s3Client(s3Client)
                .context(context)
                .build();

        // Key form is uploadspeedfiles/T0/<deviceId>/<serial>, so repeated tests from one device
        // use the same key.
        final String uploadKey = MessageFormat.format("{0}/{1}/{2}/{3}",
                "uploadspeedfiles",
                "T0",
                deviceId,
                Build.getSerial());

        final File uploadedFile = createUploadFile(context);
        // Written by IN_PROGRESS and read by progress updates; AtomicLong lets these callbacks
        // change the value through an effectively final reference.
        final AtomicLong startTime = new AtomicLong(SystemClock.elapsedRealtime());
        final AtomicLong elapsedTime = new AtomicLong(0);
        final double[] uploadSpeed = {0.0};
        final boolean[] isUploaded = {false};

        // createUploadFile returns the File even when creation failed, so existence is checked
        // here before uploading.
        if (!uploadedFile.exists()) {
            callback.onFailed("Failed to create upload file");
            return;
        }

        // Stored in the field so waitForUploadCompletion can cancel this transfer by id.
        uploadObserver = transferUtility.upload(bucketName, uploadKey, uploadedFile);

        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Logger.debug(CPEParameters.getCpeTag(), "onStateChanged: " + state);
                try {
                    switch (state) {
                        case COMPLETED:
                            // Reports the speed from the latest progress update; setting
                            // isUploaded stops the timeout thread from also reporting.
                            isUploaded[0] = true;
                            callback.onFinished(uploadSpeed[0]);
                            deleteFile(uploadedFile);
                            break;
                        case IN_PROGRESS:
                            // The clock starts with the upload; the most recent IN_PROGRESS
                            // restarts it, so a resumed transfer restarts the clock.
                            startTime.set(SystemClock.elapsedRealtime());
                            break;
                        case CANCELED:
                            // No callback here: when the timeout thread cancels, it has already
                            // called onFinished itself.
                            isUploaded[0] = true;
                            deleteFile(uploadedFile);
                            break;
                        case FAILED:
                            isUploaded[0] = true;
                            callback.onFailed("Failed to upload the file");
                            deleteFile(uploadedFile);
                            break;
                        default:
                            break;
                    }
                } catch (Exception exp) {
                    Log.e(CPEParameters.getCpeTag(), "onStateChanged: ", exp);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                try {
                    // percentDone is used only for logging.
                    float percentDone = Math.round(((float) bytesCurrent / bytesTotal * 100));
                    elapsedTime.set(SystemClock.elapsedRealtime() - startTime.get());
                    // Bytes so far / 1000 gives kB, and dividing by elapsed seconds and
                    // multiplying by 8 gives kbit/s. For example, 5,000,000 bytes after 4000 ms
                    // gives 5000 / 4 * 8 = 10,000 kbit/s.
                    uploadSpeed[0] = (((double) bytesCurrent / 1000) / (elapsedTime.get() / 1000.0)) * 8;
                    Logger.debug(CPEParameters.getCpeTag(),"ID:" + id + ", Percent:" + percentDone + "%");
                    Logger.debug(CPEParameters.getCpeTag(), "bytesCurrent:" + bytesCurrent + ", bytesTotal:" + bytesTotal);
                } catch (Exception exp) {
                    Log.e(CPEParameters.getCpeTag(), "onProgressChanged: ", exp);
                }
            }

            @Override
            public void onError(int id, Exception exp) {
                Log.e(CPEParameters.getCpeTag(), "onError: " + exp.getMessage());
                try {
                    // Handled like FAILED: the transfer is marked finished, so the timeout thread
                    // does not report a speed.
                    isUploaded[0] = true;
                    callback.onFailed(exp.getMessage());
                    deleteFile(uploadedFile);
                } catch (Exception exp2) {
                    Log.e(CPEParameters.getCpeTag(), "onError: ", exp2);
                }
            }
        });

        // The timeout watch runs on its own thread, so this method returns as soon as the upload
        // is queued.
        new Thread(() -> waitForUploadCompletion(isUploaded, callback, uploadSpeed)).start();
    }

    /**
     * Callbacks for download and ping results. Every method has an empty default, so an
     * implementer overrides only those it needs.
     */
    public interface SpeedTestListener {
        default void onDownloadUpdate(double downLoadSpeed) {
        }

        default void onPingJitterUpdate(String destAddress, double ping, double jitter) {
        }

        default void onError(String error) {
        }
    }

    /**
     * Receives the outcome of an upload test; the speed is in kilobits per second.
     */
    public interface UploadCallback {
        void onFinished(double speed);

        void onFailed(String error);
    }
}
