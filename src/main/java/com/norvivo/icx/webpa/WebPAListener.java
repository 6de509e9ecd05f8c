package com.norvivo.icx.webpa;

import android.util.Log;

import com.norvivo.icx.receiver.ConnectivityReceiver;
import com.norvivo.icxdatamodel.utils.ICXLog;

import java.io.EOFException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Hands incoming frames to a bounded queue drained by a QueueHandler thread. Failures are turned
 * into delayed reconnects.
 */
class WebPAListener extends WebSocketListener {
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private static final int QUEUE_MAX = 25;
    private final WebPAClient webPAclient;
    private LinkedBlockingQueue<ByteString> queue = null;
    private QueueHandler queueHandler = null;
    /**
     * Starts true so that a connectivity change before the first open does not trigger a
     * reconnect.
     */
    private boolean connected = true;

    WebPAListener(WebPAClient webPAclient) {
        this.webPAclient = webPAclient;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        ICXLog.i("iCXMgmtAgent", "WebSocket is successfully opened");
        connected = true;
        // The connection is up, so any retries still queued are cancelled.
        webPAclient.removeReconnect();

        // The queue and worker are created on the first open only. Later opens just swap in the
        // new socket.
        if (queueHandler == null) {
            queue = new LinkedBlockingQueue<>(QUEUE_MAX);
            queueHandler = new QueueHandler(queue, webSocket);
            new Thread(queueHandler).start();
        } else {
            queueHandler.setSocket(webSocket);
        }

        EventHandler.getInstance().setSocket(webSocket);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        ICXLog.i("iCXMgmtAgent", "Message received from WebPAServer ");
        try {
            // Blocks OkHttp's reader thread while 25 frames are waiting.
            queue.put(bytes);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Message handling failed", e);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        ICXLog.i("iCXMgmtAgent", "WebSocket is closing");
        if (queueHandler != null) {
            ICXLog.i("iCXMgmtAgent", "Queuehandler stopped");
            queueHandler.stop();
        }

        // Answers the peer's close with a normal status and echoes its reason.
        webSocket.close(NORMAL_CLOSURE_STATUS, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e("iCXMgmtAgent", "WebSocket connection failed", t);
        connected = false;

        // Retry delays: EOF waits 1 s, socket timeout or socket error waits 2 s, anything else
        // waits 60 s. When offline, no retry is set; onNetworkConnectionChanged reconnects later.
        if (ConnectivityReceiver.isConnected() && t instanceof EOFException) {
            ICXLog.i("iCXMgmtAgent", "Reconnecting after 1 sec since EOFException");
            webPAclient.retryConnect(1000);

        } else if (ConnectivityReceiver.isConnected()) {
            if (t instanceof SocketTimeoutException || t instanceof SocketException) {
                ICXLog.i("iCXMgmtAgent", "Reconnecting after 2 sec");
                webPAclient.retryConnect(2000);
            } else {
                ICXLog.i("iCXMgmtAgent", "Reconnecting after 1 min");
                webPAclient.retryConnect(60000);
            }
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        ICXLog.i("iCXMgmtAgent", "WebSocket is closed");
        if (queueHandler != null) {
            ICXLog.i("iCXMgmtAgent", "Queuehandler stopped");
            queueHandler.stop();
        }
        // No retry is scheduled here. Only a connectivity change reconnects after a clean close.
        connected = false;
    }
}
