/*
 * Publishes JSON events over a websocket as packed Wrp event messages, with the device metadata
 * appended to each frame. One process-wide instance holds the socket, which onSocketConnected
 * sets, and the metadata source, which MessageQueueWorker's constructor sets through
 * setMetadataSource. Both must be set before publish can succeed, because with no metadata source
 * readMetadataBytes yields null and the event is dropped. On connect, a "device-connect" event
 * carrying the metadata as name/value JSON is sent right away.
 */
package mgmt.agent;

import android.util.Log;

import okhttp3.WebSocket;
import logging.Logger;
import app.mgmt.AgentUtils;
import com.norvivo.icx.msgpacker.WrpMessagePacker;
import com.norvivo.icx.msgpacker.wrpmsg.WrpEventMsg;
import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import okio.ByteString;
import com.norvivo.icxdatamodel.IEvent;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class DeviceEventPublisher implements IEvent {
  private static DeviceEventPublisher instance = null;
  RequestHandler metadataSource = null;
  private WebSocket webSocket;

  private DeviceEventPublisher() {}

  public static DeviceEventPublisher getInstance() {
    if (instance == null) {
      instance = new DeviceEventPublisher();
    }
    return instance;
  }

  private WrpEventMsg buildEventMessage(String eventName, byte[] serializedEvent) {
    String serialKey = AgentUtils.getSerialKey();
    WrpEventMsg serializedEventMessage = new WrpEventMsg();
    serializedEventMessage.source = serialKey;
    // With event "device-connect" and serial key "K1", the destination becomes
    // "event:device-connect/K1"; the serial key is also the source.
    serializedEventMessage.dest = "event:" + eventName + "/" + serialKey;
    serializedEventMessage.payload = serializedEvent;
    serializedEventMessage.payloadSize = serializedEvent.length;
    return serializedEventMessage;
  }

  /**
   * Returns null instead of throwing, for example when the JSON argument is null; publish treats
   * null as a reason to drop the event.
   */
  private byte[] serializeEventBody(JSONObject jsonEventMessage) {
    byte[] serializedEvent = null;
    try {
      serializedEvent = jsonEventMessage.toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Internal error in reading metabyte", e);
    }
    return serializedEvent;
  }

  /**
   * Any exception, including one from a metadata source that was never set, is logged and turned
   * into null.
   */
  private byte[] readMetadataBytes() {
    byte[] metadataBytes = null;
    try {
      metadataBytes =
              WrpMessagePacker.wrpPackMetadata(metadataSource.readMetadata());
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Internal error in reading metabyte", e);
    }
    return metadataBytes;
  }

  /**
   * The object is created before metadata is read, so a failure partway through returns an empty
   * or partly filled object rather than null. A null metadata array gives an empty object.
   */
  private JSONObject buildMetadataJson() {
    JSONObject metadataJsonObject = null;
    try {
      metadataJsonObject = new JSONObject();

      Data[] deviceMetaData = metadataSource.readMetadata();

      if (deviceMetaData != null) {
        for (Data metadata : deviceMetaData) {
          metadataJsonObject.put(metadata.name, metadata.value);
        }
      }

    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Internal error in reading metabyte", e);
    }
    return metadataJsonObject;
  }

  /**
   * The success flag from publish is discarded, so callers of the interface cannot tell whether
   * the event went out.
   */
  @Override
  public void sendEvent(String eventName, JSONObject jsonEventMessage) {
    publish(eventName, jsonEventMessage);
  }

  /**
   * Every failing step logs and returns false, so an event is either fully encoded and sent or
   * dropped; nothing is retried. True when the frame went out on an open socket.
   */
  public boolean publish(String eventName, JSONObject jsonEventMessage) {
    try {
      if (webSocket == null) {
        Log.e("iCXMgmtAgent", "webSocket == null, so event is not fired");
        return false;
      }

      // Metadata is read and checked first, so a missing metadata source stops the event before
      // any body encoding or packing work.
      byte[] metadataBytes = readMetadataBytes();
      if (metadataBytes == null) {
        Log.e(
                "iCXMgmtAgent", "Error in reading metadata, so event is not fired");
        return false;
      }

      byte[] serializedEvent = serializeEventBody(jsonEventMessage);
      if (serializedEvent == null) {
        Log.e(
                "iCXMgmtAgent",
                "Error in creating event bytes, so event is not fired");
        return false;
      }

      WrpEventMsg serializedEventMessage = buildEventMessage(eventName, serializedEvent);
      Logger.verbose(
              "iCXMgmtAgent",
              serializedEventMessage.toString());
      byte[] serializedWebpaEventMessage = WrpMessagePacker.packWrpMessage(serializedEventMessage, 0);
      if (serializedWebpaEventMessage == null) {
        Log.e("iCXMgmtAgent", "Error in creating Wrp event message, so event is not fired");
        return false;
      }

      // The final frame is the packed event message with the packed metadata bytes appended after
      // it.
      byte[] wrpWebsocketMessage =
              WrpMessagePacker.appendEncodedData(serializedWebpaEventMessage, metadataBytes);
      if (wrpWebsocketMessage == null) {
        Log.e("iCXMgmtAgent", "Error in packing event message, so event is not fired");
        return false;
      }

      // OkHttp's send returns false when the socket cannot accept the frame, such as when it is
      // closing or closed or its outgoing buffer is full.
      if (!webSocket.send(ByteString.of(wrpWebsocketMessage))) {
        Log.e("iCXMgmtAgent", "webSocket is closed, so event is not fired");
        return false;
      }
      Logger.debug("iCXMgmtAgent", "Event send to WebPAServer ");
      return true;

    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Internal error in sending connect event", e);
    }
    return false;
  }

  public void setMetadataSource(RequestHandler metadataSource) {
    this.metadataSource = metadataSource;
  }

  /**
   * The socket is stored before sending, so the connect event goes out on the new socket with
   * metadata read at this moment.
   */
  public void onSocketConnected(WebSocket webSocket) {
    this.webSocket = webSocket;
    sendEvent("device-connect", buildMetadataJson());
  }
}
