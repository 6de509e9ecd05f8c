package agent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvivo.icx.ICXApplication;
import com.norvivo.icxdatamodel.common.Utils;

import app.mgmt.AgentUtils;
import logging.Logger;
import network.NetworkUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * Keeps one WebPA websocket to the server open and reopens it after failures or when connectivity
 * returns. Retries run on the main thread.
 */
public class AgentManager implements NetworkUtils.NetworkListener {
    private WebSocket webSocket = null;
    private OkHttpClient client = null;
    private Request request = null;
    private WebPAListener listener = null;
    private Handler handler = null;
    private String deviceAddress = "";
    private String url = null;

    public void start() {
        try {
            deviceAddress = AgentUtils.getSerialKey();
            Logger.info("iCXMgmtAgent", "Device address is " + deviceAddress);
            // A ping every 30 seconds keeps idle connections alive. If a pong does not come back,
            // the socket fails and onFailure runs.
            client = new OkHttpClient.Builder()
                    .pingInterval(30L, TimeUnit.SECONDS)
                    .build();

            // The WEBPA_URL setting names the server; without it the operator's default is used.
            url = Utils.readFromFile(ICXApplication.getAppContext(), "WEBPA_URL");
            request = new Request.Builder()
                    .url(url != null ? url : "wss://webpa-server.example:6500/api/v2/device")
                    .addHeader("X-WebPA-Device-Name", deviceAddress)
                    .addHeader("X-WebPA-Device-Protocols", " wrp-0.11,getset-0.1")
                    .addHeader("User-Agent", " PARODUS-2.0-1.0.1-108-gf155dd6 ($; TestEmulator/TEL;)")
                    .build();

            listener = new WebPAListener(this);

            // The handler is created after the listener, so a non-null handler means the retry
            // lambda can call listener safely.
            handler = new Handler(Looper.getMainLooper());

            webSocket = client.newWebSocket(request, listener);

        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Server connection failed", e);
        }
    }

    /**
     * Needs start() to have run first. After stop() the client is null, so this only logs
     * the exception.
     */
    public void reconnect() {
        try {
            webSocket.cancel();
            webSocket.close(1000, "Reconnecting");
            // The request is rebuilt only when the earlier address read came back empty. Otherwise
            // the old headers are reused.
            if(deviceAddress.isEmpty()) {
                Logger.info("iCXMgmtAgent", "Device address is empty, so reading DB again");
                deviceAddress = AgentUtils.getSerialKey();
                Logger.info("iCXMgmtAgent", "Device address is " + deviceAddress);

                request = new Request.Builder()
                        .url(url != null ? url : "wss://webpa-server.example:6500/api/v2/device")
                        .addHeader("X-WebPA-Device-Name", deviceAddress)
                        .addHeader("X-WebPA-Device-Protocols", " wrp-0.11,getset-0.1")
                        .addHeader("User-Agent", " PARODUS-2.0-1.0.1-108-gf155dd6 ($; TestEmulator/TEL;)")
                        .build();
            }
            // The same listener is passed again, so its queue and worker thread carry over to the
            // new socket.
            webSocket = client.newWebSocket(request, listener);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Server connection failed", e);
        }
    }

    public void stop() {
        try {
            if (webSocket != null) {
                Logger.info("iCXMgmtAgent", "Closing websocket connection");
                // Pending retries are dropped first, so a queued retry cannot reopen the socket
                // after it closes.
                removeReconnect();
                webSocket.close(1000, "Service is stopping");
                // Stops OkHttp's worker threads. The client is nulled and cannot be reused.
                client.dispatcher().executorService().shutdown();
                client = null;
                webSocket = null;
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Websocket closing failed", e);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (isConnected) {
            Logger.info("iCXMgmtAgent", "Internet connection available");
            // The listener reports connected until a failure or close, so this path does not start
            // a second socket while the first handshake is pending.
            if (listener != null && !listener.isConnected()) {
                Logger.info("iCXMgmtAgent", "Reconnecting socket");
                reconnect();
            } else {
                Logger.info("iCXMgmtAgent", "Socket is active/connecting");
            }
        } else {
            Logger.info("iCXMgmtAgent", "Internet connection not available");
        }
    }

    public void removeReconnect() {
        if (handler != null) {
            Logger.info("iCXMgmtAgent", "Removing all retries of socket connection");
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void retryConnect(long time) {
        if (handler == null) {
            Log.e("iCXMgmtAgent", "Handler object is null");
            return;
        }

        // Socket and network state are checked when the retry fires, not when it is posted.
        handler.postDelayed(() -> {
            if (listener.isConnected()) {
                Logger.info("iCXMgmtAgent", "Retry: Socket is active");

            } else if (NetworkUtils.isConnected(ICXApplication.getAppContext())) {
                Logger.info("iCXMgmtAgent", "Internet connection available and trying to reconnect");
                reconnect();

            } else {
                Logger.info("iCXMgmtAgent", "Internet connection not available, so not reconnecting");
            }

        }, time);
    }
}
