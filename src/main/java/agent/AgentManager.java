package agent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvivo.icx.ICXApplication;
import com.norvivo.icxdatamodel.common.Utils;

import app.mgmt.AgentUtils;
import logging.Logger;
import mgmt.agent.DeviceEventPublisher;
import mgmt.agent.MessageQueueWorker;
import network.NetworkUtils;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Keeps one WebPA websocket to the server open and reopens it after failures or when connectivity
 * returns. Retries run on the main thread. Incoming frames go through a bounded queue to one
 * MessageQueueWorker thread, which lives as long as the agent and answers on the current socket.
 */
public class AgentManager extends WebSocketListener implements NetworkUtils.NetworkListener {
    private static final String TAG = "iCXMgmtAgent";
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private static final int QUEUE_MAX = 25;
    /**
     * The server the WebPA link opens to when the WEBPA_URL setting is not set.
     */
    private static final String WEBPA_URL = "wss://webpa-server.example:6500/api/v2/device";
    private WebSocket webSocket = null;
    private OkHttpClient client = null;
    private Request request = null;
    private Handler handler = null;
    private LinkedBlockingQueue<ByteString> queue = null;
    private MessageQueueWorker worker = null;
    private Thread workerThread = null;
    /**
     * Starts true so that a connectivity change before the first open does not trigger a
     * reconnect.
     */
    private volatile boolean connected = true;

    public void start() {
        try {
            String deviceName = AgentUtils.getSerialKey();
            Logger.info(TAG, "Device name is " + deviceName);
            // A ping every 30 seconds keeps idle connections alive. If a pong does not come back,
            // the socket fails and onFailure runs.
            client = new OkHttpClient.Builder()
                    .pingInterval(30L, TimeUnit.SECONDS)
                    .build();

            String url = Utils.readFromFile(ICXApplication.getAppContext(), "WEBPA_URL");
            request = new Request.Builder()
                    .url(url != null ? url : WEBPA_URL)
                    .addHeader("X-WebPA-Device-Name", deviceName)
                    .addHeader("X-WebPA-Device-Protocols", " wrp-0.11,getset-0.1")
                    .addHeader("User-Agent", " PARODUS-2.0-1.0.1-108-gf155dd6 ($; TestEmulator/TEL;)")
                    .build();

            handler = new Handler(Looper.getMainLooper());

            webSocket = client.newWebSocket(request, this);
        } catch (Exception e) {
            Log.e(TAG, "Server connection failed", e);
        }
    }

    private void reconnect() {
        try {
            webSocket.cancel();
            webSocket.close(NORMAL_CLOSURE_STATUS, "Reconnecting");
            webSocket = client.newWebSocket(request, this);
        } catch (Exception e) {
            Log.e(TAG, "Server connection failed", e);
        }
    }

    public void stop() {
        try {
            if (webSocket != null) {
                Logger.info(TAG, "Closing websocket connection");
                // Pending retries are dropped first, so a queued retry cannot reopen the socket
                // after it closes.
                removeReconnect();
                webSocket.close(NORMAL_CLOSURE_STATUS, "Service is stopping");
                client.dispatcher().executorService().shutdown();
                client = null;
                webSocket = null;
            }
            if (worker != null) {
                worker.stop();
                // The worker waits in take(); the interrupt ends it now.
                workerThread.interrupt();
                worker = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Websocket closing failed", e);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        removeReconnect();

        if (isConnected) {
            Logger.info(TAG, "Internet connection available");
            // The socket reports connected until a failure or close, so this path does not start
            // a second socket while the first handshake is pending.
            if (client != null && !connected) {
                Logger.info(TAG, "Reconnecting socket");
                reconnect();
            } else {
                Logger.info(TAG, "Socket is active/connecting");
            }
        } else {
            Logger.info(TAG, "Internet connection not available");
        }
    }

    private void removeReconnect() {
        if (handler != null) {
            Logger.info(TAG, "Removing all retries of socket connection");
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void retryConnect(long time) {
        if (handler == null) {
            Log.e(TAG, "Handler object is null");
            return;
        }

        // Socket and network state are checked when the retry fires, not when it is posted.
        handler.postDelayed(() -> {
            if (connected) {
                Logger.info(TAG, "Retry: Socket is active");
            } else if (NetworkUtils.isConnected(ICXApplication.getAppContext())) {
                Logger.info(TAG, "Internet connection available and trying to reconnect");
                reconnect();
            } else {
                Logger.info(TAG, "Internet connection not available, so not reconnecting");
            }
        }, time);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Logger.info(TAG, "WebSocket is successfully opened");
        connected = true;
        // The connection is up, so any retries still queued are cancelled.
        removeReconnect();

        // The queue and worker are created on the first open only. Later opens just swap in the
        // new socket.
        if (worker == null) {
            queue = new LinkedBlockingQueue<>(QUEUE_MAX);
            worker = new MessageQueueWorker(queue, webSocket);
            workerThread = new Thread(worker);
            workerThread.start();
        } else {
            worker.setWebSocket(webSocket);
        }

        DeviceEventPublisher.getInstance().onSocketConnected(webSocket);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Logger.info(TAG, "Message received from WebPAServer ");
        try {
            // Blocks OkHttp's reader thread while 25 frames are waiting.
            queue.put(bytes);
        } catch (Exception e) {
            Log.e(TAG, "Message handling failed", e);
        }
    }

    /**
     * The worker keeps running, so frames that come after the next open are still answered.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Logger.info(TAG, "WebSocket is closing");
        // Answers the peer's close with a normal status and echoes its reason.
        webSocket.close(NORMAL_CLOSURE_STATUS, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "WebSocket connection failed", t);
        connected = false;

        // Retry delays: EOF waits 1 s, socket timeout or socket error waits 2 s, anything else
        // waits 60 s. When offline, no retry is set; onNetworkConnectionChanged reconnects later.
        boolean online = NetworkUtils.isConnected(ICXApplication.getAppContext());
        if (online && t instanceof EOFException) {
            Logger.info(TAG, "Reconnecting after 1 sec since EOFException");
            retryConnect(1000);
        } else if (online) {
            if (t instanceof SocketTimeoutException || t instanceof SocketException) {
                Logger.info(TAG, "Reconnecting after 2 sec");
                retryConnect(2000);
            } else {
                Logger.info(TAG, "Reconnecting after 1 min");
                retryConnect(60000);
            }
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Logger.info(TAG, "WebSocket is closed");
        // No retry is scheduled here. Only a connectivity change (or an FCM push) reconnects after
        // a clean close.
        connected = false;
    }
}
