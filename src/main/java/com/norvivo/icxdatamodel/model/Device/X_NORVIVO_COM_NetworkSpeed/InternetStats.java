/*
 * Measures network quality on background threads and reports results to a single listener held by
 * one shared instance. A ping/jitter run times ten successive connections (or ICMP pings), then
 * reports their average and the mean gap between consecutive samples. A speed run downloads a
 * whole URL and reports kilobits per second. Each kind of run has its own busy flag, so one of
 * each can run at a time, and a repeat request during a run gets an error callback instead of a
 * new thread. Callbacks run on the worker thread, not on the caller's thread.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_NetworkSpeed;

import android.os.SystemClock;
import android.util.Log;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class InternetStats {

    private static final String IP_ADDRESS = "1.1.1.1";
    /**
     * Passed to ping's -c option, so each ICMP measurement sends one packet and yields one
     * round-trip time.
     */
    private static final int NUMBER_OF_PACKETS = 1;

    /**
     * Number of samples per ping/jitter run; the jitter divisor MAX_PING_COUNT - 1 is the number
     * of gaps between those samples.
     */
    private static final int MAX_PING_COUNT = 10;
    /**
     * Counts down the samples left in the current run and is reset to MAX_PING_COUNT at the start
     * of each run.
     */
    private int mPing_count;

    private static InternetStats internetStats;

    /**
     * Latencies in milliseconds from the latest run; the list is cleared at each run's start and
     * reused by the one instance.
     */
    private final ArrayList<Double> mPingValues;

    /**
     * Set when a run starts and cleared on both success and exception, so ping/jitter runs cannot
     * overlap.
     */
    private boolean mIsPingJitterRequested = false;
    private boolean mIsInternetSpeedRequested = false;

    /**
     * Only one listener is held, and every callback checks it for null; with none set, results are
     * computed and then dropped.
     */
    private IInternetStatsListener mInternetStatsListeners;

    /**
     * Connect timeout in ms, used by the latency probe and the download alike; the read timeout
     * below applies only to the download.
     */
    private static final int SERVER_CONN_TIMEOUT = 5000;
    private static final int SERVER_READ_TIMEOUT = 4000;


    private InternetStats() {
        mPingValues = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so the
     * busy flags and listener are shared by all callers.
     */
    public static InternetStats build() {
        if (internetStats == null) {
            internetStats = new InternetStats();
        }

        return internetStats;
    }

    /**
     * Replaces rather than adds: a later call drops the earlier listener.
     */
    void addListener(IInternetStatsListener iInternetStatsListeners) {
        mInternetStatsListeners = iInternetStatsListeners;
    }

    /**
     * All methods have empty defaults, so a listener overrides only the callbacks it needs.
     */
    public interface IInternetStatsListener {
        default void onPingJitterUpdate(double ping, double jitter) {
        }

        default void onDownloadUpdate(double downloadSpeed) {
        }

        default void onError(String err) {
        }
    }

    /**
     * Always takes the HTTP path, so latency here is the time to open and connect to serverUrl.
     */
    void requestPingJitter(String serverUrl) {
        requestPingJitter(false, serverUrl);
    }

    private void requestPingJitter(boolean isIcmp, String serverUrl) {
        if (!mIsPingJitterRequested) {
            Logger.info("iCXMgmtAgent", "requestPingJitter: Started");
            mIsPingJitterRequested = true;
            new Thread(() -> {
                try {
                    // Cleared inside the thread, so results from a prior run never mix into this
                    // one.
                    mPingValues.clear();
                    mPing_count = MAX_PING_COUNT;
                    while (mPing_count > 0) {
                        double currentLatency = 0.0;
                        if (isIcmp) {
                            currentLatency = getIcmpLatency();
                        } else {
                            // A failure here throws out of the loop and ends the whole run in the
                            // catch below, with no partial result reported.
                            currentLatency = getServerLatency(serverUrl);
                        }
                        mPingValues.add(currentLatency);
                        mPing_count--;
                    }

                    double jitterSum = 0.0;
                    // Sums the absolute differences between neighbours; for example, ten samples
                    // alternating 20 and 30 ms give nine gaps of 10, summing to 90.
                    for (int i = 0; i < mPingValues.size() - 1; i++) {
                        jitterSum = jitterSum + Math.abs(mPingValues.get(i) - mPingValues.get(i + 1));
                    }

                    double avgPing = mPingValues.stream().mapToDouble(d -> d).average().orElse(0.0);
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Divides by the nine gaps and rounds to two decimals by formatting and
                    // reparsing, so the example above gives 90 / 9 = 10.00. The average ping is
                    // not rounded.
                    double avgJitter = Double.parseDouble(df.format(jitterSum / (MAX_PING_COUNT - 1)));

                    if (mInternetStatsListeners != null) {
                        mInternetStatsListeners.onPingJitterUpdate(avgPing, avgJitter);
                    }
                    mIsPingJitterRequested = false;
                } catch (Exception ex) {
                    Log.e("iCXMgmtAgent", "requestPingJitter: Exception " + ex.getMessage());
                    if (mInternetStatsListeners != null) {
                        mInternetStatsListeners.onError(ex.getMessage());
                    }
                    mIsPingJitterRequested = false;
                }
            }).start();
        } else {
            Logger.info("iCXMgmtAgent", "requestPingJitter: Request running");
            if (mInternetStatsListeners != null) {
                mInternetStatsListeners.onError("Request already running");
            }
        }
    }

    /**
     * The timer starts before openConnection and stops once connect() returns, so the result
     * covers connection setup only; no response is read. The connection is disconnected on both
     * paths, and any failure is rethrown after cleanup.
     */
    private double getServerLatency(String serverUrl) throws Exception {
        URL url = new URL(serverUrl);
        HttpURLConnection urlConnection = null;
        double pingTime = 0.0;
        try {
            long startTimeInMillis = SystemClock.elapsedRealtime();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(SERVER_CONN_TIMEOUT);
            urlConnection.connect();
            long endTimeInMillis = SystemClock.elapsedRealtime();
            pingTime = endTimeInMillis - startTimeInMillis;
        } catch (Throwable th) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw th;
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        return pingTime;
    }

    /**
     * Runs the system ping binary once against IP_ADDRESS and reads its output; returns 0 if no
     * line containing "avg" appears.
     */
    private double getIcmpLatency() throws Exception {
        double pingTime = 0;
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/ping -c " + NUMBER_OF_PACKETS + " " + IP_ADDRESS);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Skip lines until the summary line holding the average round-trip time
            String line = reader.readLine();
            while (line != null && (line.length() <= 0 || line.contains("avg") == false)) {
                line = reader.readLine();
            }
            if (line != null) {
                // Takes the text after '=' and its second '/'-separated field; for example, "
                // 10.1/12.3/14.0/0.5 ms" gives 12.3, the average round trip.
                pingTime = Double.parseDouble(line.split("=")[1].split("/")[1]);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (process != null) {
                process.destroy();
            }

        }

        return pingTime;
    }

    /**
     * Downloads the whole resource at urlPath and discards the bytes, counting only how many
     * arrived.
     */
    void requestInternetSpeed(String urlPath) {
        if (!mIsInternetSpeedRequested) {
            Logger.info("iCXMgmtAgent", "requestInternetSpeed: Started");
            mIsInternetSpeedRequested = true;
            new Thread(() -> {
                double downloadSpeed = 0;
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(urlPath).openConnection();
                    connection.setConnectTimeout(SERVER_CONN_TIMEOUT);
                    connection.setReadTimeout(SERVER_READ_TIMEOUT);
                    connection.connect();
                    // Starts after connect(), so connection setup is left out and only the body
                    // transfer is timed.
                    double startTimeInMillis = SystemClock.elapsedRealtime();
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    byte[] bArr = new byte[1024];
                    double totalBytesRead = 0.0d;
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        totalBytesRead += read;
                    }
                    // Download speed in kilobits per second, rounded to two decimals
                    double Bps = totalBytesRead / 1024.0d / ((SystemClock.elapsedRealtime() - startTimeInMillis) / 1000.0d) * 8.0d;
                    // Multiplying by 100, rounding and dividing by 100 keeps two decimals, so
                    // 8192.456 becomes 8192.46.
                    downloadSpeed = ((double) Math.round(Bps * 100.0d)) / 100.0d;
                    if (mInternetStatsListeners != null) {
                        mInternetStatsListeners.onDownloadUpdate(downloadSpeed);
                    }

                } catch (Exception e) {
                    Log.e("iCXMgmtAgent", "requestInternetSpeed: Exception" + e.getMessage());
                    if (mInternetStatsListeners != null) {
                        mInternetStatsListeners.onError(e.getMessage());
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e("iCXMgmtAgent", "requestInternetSpeed: Exception " + e.getMessage());
                        }
                    }
                    // Sits in finally, so the busy flag is cleared after success and after any
                    // exception.
                    mIsInternetSpeedRequested = false;
                }

            }).start();
        } else {
            Logger.info("iCXMgmtAgent", "requestInternetSpeed: Request Running");
            if (mInternetStatsListeners != null) {
                mInternetStatsListeners.onError("Request already running");
            }
        }
    }

}
