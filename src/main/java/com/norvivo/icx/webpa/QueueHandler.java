/*
 * Runs on its own thread as the consumer of raw frames placed on a shared queue. Each frame is
 * unpacked and handed to a MsgHandler, and any reply is packed and sent back on the current
 * socket. The constructor creates that MsgHandler and also gives it to the shared EventHandler, so
 * events read the same metadata.
 */
package com.norvivo.icx.webpa;

import android.util.Log;

import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.msgpacker.WrpMessagePacker;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import logging.Logger;

import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.WebSocket;

import okio.ByteString;

class QueueHandler implements Runnable {
    private final LinkedBlockingQueue<ByteString> queue;
    /**
     * Volatile so that a stop call from another thread is seen by the loop.
     */
    private volatile boolean isRunning = true;
    private WebSocket webSocket;
    private final MsgHandler msgHandler;

    QueueHandler(LinkedBlockingQueue<ByteString> queue, WebSocket webSocket) {
        this.queue = queue;
        this.webSocket = webSocket;
        this.msgHandler = new MsgHandler(ICXApplication.getAppContext());
        EventHandler.getInstance().setMsgHandler(msgHandler);
    }

    public void setSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    @Override
    public void run() {
        try {
            // The flag is checked only between items, so a thread blocked in take stays there
            // after stop until another frame arrives or the thread is interrupted.
            while (isRunning) {
                ByteString request = queue.take();
                handleRequest(request);
            }
        } catch (InterruptedException e) {
            Log.e("iCXMgmtAgent", "Interrupted exception received in QueueHnadler", e);
            // Restore the interrupt flag
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        this.isRunning = false;
    }

    private void handleRequest(ByteString request) {
        try {
            WrpBaseMsg wrpBaseMsg = WrpMessagePacker.unpackWrpMessage(request.toByteArray(), 0);
            if (wrpBaseMsg == null) {
                Log.e("iCXMgmtAgent", "Message unpacking failed");
                return;
            }
            Logger.debug("iCXMgmtAgent", wrpBaseMsg.toString());
            WrpBaseMsg response = msgHandler.handleMessage(wrpBaseMsg);
            // A null reply, as for authorization messages, is logged and nothing is sent.
            if (response == null) {
                Log.e("iCXMgmtAgent", "Message handling failed");
                return;
            }
            Logger.debug("iCXMgmtAgent", response.toString());
            byte[] packedResponse = WrpMessagePacker.packWrpMessage(response, 0);
            if (packedResponse == null) {
                Log.e("iCXMgmtAgent", "Message packing failed");
                return;
            }
            webSocket.send(ByteString.of(packedResponse));
            Logger.info("iCXMgmtAgent", "Response send to WebPAServer ");
        } catch (Exception e) {
            // Catching everything keeps one bad frame from ending the consumer loop.
            Log.e("iCXMgmtAgent", "Message handling failed", e);
        }
    }

}
