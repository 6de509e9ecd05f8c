/*
 * Receives OkHttp WebSocket events for the management agent and tracks whether the socket is up in
 * the connected flag. On open it clears any pending reconnect and starts or rebinds a single
 * MessageQueueWorker, which shares a bounded queue with onMessage. It then announces the socket to
 * DeviceEventPublisher and sends any stored FCM token. Incoming binary frames are only enqueued
 * here, and the worker thread handles them. Failures and closes mark the listener disconnected,
 * and failures while the network is up ask the AgentManager to reconnect after a delay chosen by
 * error type.
 */
package agent;

import android.util.Log;

import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.fcm.IcxMessagingAgent;

import logging.Logger;
import mgmt.agent.DeviceEventPublisher;
import mgmt.agent.MessageQueueWorker;
import network.NetworkUtils;
import util.SharedPrefsHelper;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;

/**
 * Hands incoming frames to a bounded queue drained by a MessageQueueWorker thread. Failures are
 * turned into delayed reconnects.
 */
class WebPAListener extends WebSocketListener {
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    /**
     * Capacity of the frame queue: once 25 frames are waiting, onMessage blocks in put until the
     * worker takes one.
     */
    private static final int QUEUE_MAX = 25;
    private final AgentManager webPAclient;
    private LinkedBlockingQueue<ByteString> queue = null;
    private MessageQueueWorker queueHandler = null;
    private boolean connected = true;

    WebPAListener(AgentManager webPAclient) {
        this.webPAclient = webPAclient;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Logger.info("iCXMgmtAgent", "WebSocket is successfully opened");
        connected = true;
        webPAclient.removeReconnect();

        // The queue and worker thread are created only on the first open; later opens reuse them
        // and just point the worker at the new socket, so frames still queued are kept.
        if (queueHandler == null) {
            queue = new LinkedBlockingQueue<>(QUEUE_MAX);
            queueHandler = new MessageQueueWorker(queue, webSocket);
            new Thread(queueHandler).start();
        } else {
            queueHandler.setWebSocket(webSocket);
        }

        DeviceEventPublisher.getInstance().onSocketConnected(webSocket);

        // A token that could not be sent before goes out now, once.
        String token = SharedPrefsHelper.getInstance().get(ICXApplication.getAppContext(), "FCM_TOKEN");
        try {
            if (!token.isEmpty()) IcxMessagingAgent.getInstance().registerToken(token, false);
        } catch (JSONException e) {
            Log.e("iCXMgmtAgent", "FCM token not sent", e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Logger.info("iCXMgmtAgent", "Message received from WebPAServer ");
        try {
            // put waits for free space instead of dropping the frame, so a slow worker holds up
            // the thread delivering these callbacks.
            queue.put(bytes);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Message handling failed", e);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Logger.info("iCXMgmtAgent", "WebSocket is closing");
        // The worker keeps running, so frames that come after the next open are still answered.

        webSocket.close(NORMAL_CLOSURE_STATUS, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e("iCXMgmtAgent", "WebSocket connection failed", t);
        connected = false;

        // With the network up, the delay depends on the cause: EOFException gives 1000 ms,
        // SocketTimeoutException or SocketException 2000 ms, and any other Throwable 60000 ms.
        // With no network, nothing is scheduled here.
        if (NetworkUtils.isConnected(ICXApplication.getAppContext()) && t instanceof EOFException) {
            Logger.info("iCXMgmtAgent", "Reconnecting after 1 sec since EOFException");
            webPAclient.retryConnect(1000);

        } else if (NetworkUtils.isConnected(ICXApplication.getAppContext())) {
            if (t instanceof SocketTimeoutException || t instanceof SocketException) {
                Logger.info("iCXMgmtAgent", "Reconnecting after 2 sec");
                webPAclient.retryConnect(2000);
            } else {
                Logger.info("iCXMgmtAgent", "Reconnecting after 1 min");
                webPAclient.retryConnect(60000);
            }
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Logger.info("iCXMgmtAgent", "WebSocket is closed");
        // Only clears the flag; unlike onFailure, no reconnect is scheduled from here.
        connected = false;
    }
}
