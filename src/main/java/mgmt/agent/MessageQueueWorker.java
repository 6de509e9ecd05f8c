/*
 * Runs on its own thread and drains incoming frames from a blocking queue. Each frame is unpacked
 * as a Wrp message and handed to RequestHandler, and the packed response is sent back on the
 * current socket. Building a worker creates the RequestHandler and registers it as the metadata
 * source of the DeviceEventPublisher singleton, so event publishing depends on a worker having
 * been constructed.
 */
package mgmt.agent;

import android.util.Log;

import com.norvivo.icx.ICXApplication;

import logging.Logger;
import okhttp3.WebSocket;
import com.norvivo.icx.msgpacker.WrpMessagePacker;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import okio.ByteString;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueueWorker implements Runnable {
  private final RequestHandler requestHandler;
  private final LinkedBlockingQueue<ByteString> queue;
  /**
   * Volatile so that a stop call from another thread is seen by the loop in run.
   */
  private volatile boolean running = true;
  private WebSocket webSocket;

  public MessageQueueWorker(
      final LinkedBlockingQueue<ByteString> queue,
      final WebSocket webSocket) {
    this.queue = queue;
    this.webSocket = webSocket;
    requestHandler = new RequestHandler(ICXApplication.getAppContext());
    DeviceEventPublisher.getInstance().setMetadataSource(requestHandler);
  }

  /**
   * Each failed step logs and drops the frame without answering the sender. Exceptions are caught
   * here so one bad frame cannot end the run loop.
   */
  private void processFrame(ByteString webPaFrame) {
    try {
      WrpBaseMsg wrpMessage = WrpMessagePacker.unpackWrpMessage(webPaFrame.toByteArray(), 0);
      if (wrpMessage == null) {
        Log.e("iCXMgmtAgent", "Message unpacking failed");
        return;
      }
      Logger.verbose("iCXMgmtAgent", wrpMessage.toString());

      WrpBaseMsg resWrpMessage = requestHandler.handleMessage(wrpMessage);
      if (resWrpMessage == null) {
        Log.e("iCXMgmtAgent", "Message handling failed");
        return;
      }
      Logger.verbose("iCXMgmtAgent", resWrpMessage.toString());

      byte[] serializedWrpMessage = WrpMessagePacker.packWrpMessage(resWrpMessage, 0);
      if (serializedWrpMessage == null) {
        Log.e("iCXMgmtAgent", "Message packing failed");
        return;
      }

      // The boolean result of send is ignored, so a response on a closed socket is silently lost.
      webSocket.send(ByteString.of(serializedWrpMessage));
      Logger.debug("iCXMgmtAgent", "Response send to WebPAServer ");
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Message handling failed", e);
    }
  }

  public void setWebSocket(WebSocket webSocket) {
    this.webSocket = webSocket;
  }

  public void stop() {
    running = false;
  }

  @Override
  public void run() {
    // The flag is checked only between frames, so after stop a worker blocked on an empty queue
    // waits until one more frame arrives or the thread is interrupted.
    try {
      while (running) processFrame(queue.take());
    } catch (InterruptedException e) {
      Log.e("iCXMgmtAgent", "Interrupted exception received in QueueHnadler", e);
      // Restores the interrupt status that take cleared, so code further up can still see it.
      Thread.currentThread().interrupt();
    }
  }
}
