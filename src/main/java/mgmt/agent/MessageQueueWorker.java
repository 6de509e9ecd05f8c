package mgmt.agent;

import android.util.Log;

import com.norvivo.icx.ICXApplication;

import logging.Logger;
import i4.WebSocketConnection;
import v1.WrpCodec;
import w1.WrpMessage;
import x4.WebPaFrame;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes frames from the shared queue on its own thread and replies over the current socket. Frames
 * are handled one at a time, in arrival order.
 */
class MessageQueueWorker implements Runnable {
  private final RequestHandler requestHandler;
  private final LinkedBlockingQueue<WebPaFrame> queue;
  private boolean running = true;
  private WebSocketConnection webSocket;

  MessageQueueWorker(
      final LinkedBlockingQueue<WebPaFrame> queue,
      final WebSocketConnection webSocket) {
    this.queue = queue;
    this.webSocket = webSocket;
    requestHandler = new RequestHandler(ICXApplication.getAppContext());
    // Makes this handler the publisher's metadata source; until a worker exists, events are
    // dropped for lack of metadata.
    DeviceEventPublisher.getInstance().setMetadataSource(requestHandler);
  }

  /**
   * A failure drops only this frame; the loop goes on with the next one.
   */
  private void processFrame(WebPaFrame webPaFrame) {
    try {
      WrpMessage wrpMessage = WrpCodec.decodeMessage(webPaFrame.toBytes(), 0);
      if (wrpMessage == null) {
        Log.e("iCXMgmtAgent", "Message unpacking failed");
        return;
      }
      Logger.verbose("iCXMgmtAgent", wrpMessage.toString());

      WrpMessage resWrpMessage = requestHandler.handleMessage(wrpMessage);
      if (resWrpMessage == null) {
        Log.e("iCXMgmtAgent", "Message handling failed");
        return;
      }
      Logger.verbose("iCXMgmtAgent", resWrpMessage.toString());

      byte[] serializedWrpMessage = WrpCodec.encodeMessage(resWrpMessage, 0);
      if (serializedWrpMessage == null) {
        Log.e("iCXMgmtAgent", "Message packing failed");
        return;
      }

      webSocket.send(WebPaFrame.fromBytes(serializedWrpMessage));
      Logger.debug("iCXMgmtAgent", "Response send to WebPAServer ");
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Message handling failed", e);
    }
  }

  public void setWebSocket(WebSocketConnection webSocket) {
    this.webSocket = webSocket;
  }

  /**
   * Takes effect only after the next frame arrives, because take() blocks while the queue is
   * empty.
   */
  public void stop() {
    running = false;
  }

  @Override
  public void run() {
    try {
      while (running) processFrame(queue.take());
    } catch (InterruptedException e) {
      Log.e("iCXMgmtAgent", "Interrupted exception received in QueueHnadler", e);
      Thread.currentThread().interrupt();
    }
  }
}
