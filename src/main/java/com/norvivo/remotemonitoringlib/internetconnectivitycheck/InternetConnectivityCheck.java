/*
 * Reports internet reachability as a stream of booleans. On a fixed timer it probes a primary URL
 * that must answer exactly 204, then an alternate URL that must answer exactly 200, and it emits
 * only when the result changes. getInstance lazily creates one shared instance. Probes run on the
 * RxJava io scheduler, and any error while probing yields false, so the stream does not end.
 */
package com.norvivo.remotemonitoringlib.internetconnectivitycheck;

import logging.Logger;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class InternetConnectivityCheck {

    private static final String DEFAULT_HOST = "http://clients3.google.com/generate_204";
    private static final String ALTERNATE_HOST = "http://monitor-alb.example:8040/healthcheck";
    private static final int DEFAULT_TIMEOUT = 2000;
    private static final int DEFAULT_RESPONSE = 204;
    private static final int ALTERNATE_HOST_RESPONSE = 200;

    private static InternetConnectivityCheck internetConnectivityCheck;

    private InternetConnectivityCheck() {
    }

    public static synchronized InternetConnectivityCheck getInstance() {
        if (internetConnectivityCheck == null) {
            internetConnectivityCheck = new InternetConnectivityCheck();
        }
        return internetConnectivityCheck;
    }

    /**
     * The first tick fires at once (delay 0) and then every initialInterval milliseconds.
     * onBackpressureLatest with an observeOn buffer of one drops every tick that arrives during a
     * slow probe except the newest, so probes never pile up. For example, with a 1000 ms interval
     * and a probe that takes 4 s, only one queued tick runs afterwards.
     */
    public Flowable<Boolean> observeInternetConnectivity(long initialInterval) {
        return
                Flowable.interval(0, initialInterval, TimeUnit.MILLISECONDS)
                        .onBackpressureLatest()
                        .observeOn(Schedulers.io(), false, 1)
                        .map(ignored -> checkInternetConnection())
                        .distinctUntilChanged();
    }

    private Boolean checkInternetConnection() {
        try {
            // A system property can override each host. The alternate host is tried only when the
            // first probe does not match its expected code.
            if (isConnected(System.getProperty("icx.connectivity.host", DEFAULT_HOST), DEFAULT_RESPONSE)) {
                return true;
            }
            if (isConnected(System.getProperty("icx.connectivity.alternate_host", ALTERNATE_HOST), ALTERNATE_HOST_RESPONSE)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private Boolean isConnected(final String host, final int responseCode) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = createHttpUrlConnection(host);
            int responseCodeFromServer = connection.getResponseCode();
            if (responseCodeFromServer == responseCode) {
                return true;
            } else {
                Logger.debug("telemetryApp","isConnected: returning false for: " + host + " incorrect response code: " + responseCodeFromServer);
            }
        } catch (IOException ex) {
            // An unknown host counts as offline at once; other I/O errors are rethrown and become
            // false in checkInternetConnection.
            if (ex instanceof UnknownHostException) {
                return false;
            }
            throw ex;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    private HttpURLConnection createHttpUrlConnection(String addresses) throws IOException {
        URL url = new URL(addresses);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(DEFAULT_TIMEOUT);
        httpURLConnection.setReadTimeout(DEFAULT_TIMEOUT);
        // Redirects are not followed, so a 3xx answer fails the exact status match. Each host may
        // wait 2 s to connect and 2 s more to read.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setUseCaches(false);
        return httpURLConnection;
    }
}
