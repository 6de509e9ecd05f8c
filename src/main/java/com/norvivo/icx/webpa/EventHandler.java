/*
 * Sends events from the device to the server over a WebSocket. One shared instance holds the
 * socket and a MsgHandler, both set from outside. The MsgHandler supplies metadata, which is
 * packed and appended to every event. The same metadata also forms the JSON body of the
 * device-connect event, fired each time a socket is set. Each send builds, packs and sends one
 * binary frame, and drops the event with a log line if any step yields null or throws.
 */
package com.norvivo.icx.webpa;

import android.util.Log;

import com.norvivo.icx.common.Utils;
import com.norvivo.icx.msgpacker.WrpMessagePacker;
import com.norvivo.icx.msgpacker.wrpmsg.WrpEventMsg;
import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import com.norvivo.icxdatamodel.IEvent;
import logging.Logger;

import java.nio.charset.StandardCharsets;

import okhttp3.WebSocket;

import okio.ByteString;

import org.json.JSONObject;

public class EventHandler implements IEvent {
    private static final String DEVICE_CONNECT_EVT = "device-connect";
    private static EventHandler instance;

    private EventHandler() {
        //Avoid instantiation
    }

    /**
     * Lazily creates the one instance on the first call; later calls return the same object.
     */
    public static EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    private WebSocket webSocket;

    /**
     * Stores the socket before firing the device-connect event, since sending goes through it. If
     * no MsgHandler has been set yet, the metadata cannot be read and that event is dropped.
     */
    public void setSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
        sendEvent(DEVICE_CONNECT_EVT, getMetaDataObject());
    }

    /**
     * Send event.
     *
     * @param eventName the event name
     * @param eventData the event data
     */
    @Override
    public void sendEvent(String eventName, JSONObject eventData) {
        try {
            byte[] encodedMetadata = getMetaDataBytes();
            if (encodedMetadata == null) {
                Log.e("iCXMgmtAgent", "Error in reading metadata, so event is not fired");
                return;
            }
            byte[] eventPayload = getEventBytes(eventData);
            if (eventPayload == null) {
                Log.e("iCXMgmtAgent", "Error in creating event bytes, so event is not fired");
                return;
            }
            WrpEventMsg eventMsg = createEvtMsg(eventName, eventPayload);
            Logger.debug("iCXMgmtAgent", eventMsg.toString());

            byte[] packedEventMsg = WrpMessagePacker.packWrpMessage(eventMsg, 0);
            if (packedEventMsg == null) {
                Log.e("iCXMgmtAgent", "Error in creating Wrp event message, so event is not fired");
                return;
            }
            // The packer combines the packed message with the packed metadata, and only the
            // combined bytes are sent.
            byte[] finalEvent = WrpMessagePacker.appendEncodedData(packedEventMsg, encodedMetadata);
            if (finalEvent == null) {
                Log.e("iCXMgmtAgent", "Error in packing event message, so event is not fired");
                return;
            }
            webSocket.send(ByteString.of(finalEvent));
            Logger.info("iCXMgmtAgent", "Event send to WebPAServer ");
        } catch (Exception e) {
            // A null socket or any other failure inside the send ends here, so exceptions never
            // reach callers of sendEvent.
            Log.e("iCXMgmtAgent", "Internal error in sending connect event", e);
        }
    }

    /**
     * Gets the packed metadata bytes from the message handler's metadata
     *
     * @return byte[] of metadata
     */
    private byte[] getMetaDataBytes() {
        byte[] metadataBytes = null;
        try {
            Data[] metadatas = msgHandler.getMetaData();
            metadataBytes = WrpMessagePacker.wrpPackMetadata(metadatas);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Internal error in reading metabyte", e);
        }
        return metadataBytes;
    }

    /**
     * Builds a JSON object mapping each metadata name to its value, and a later duplicate name
     * overwrites an earlier one. On failure it returns the object built so far, which may be
     * empty.
     */
    private JSONObject getMetaDataObject() {
        JSONObject metaDataObject = null;
        try {
            metaDataObject = new JSONObject();
            Data[] metaData = msgHandler.getMetaData();
            if (metaData != null) {
                for (Data data : metaData) {
                    metaDataObject.put(data.name, data.value);
                }
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Internal error in reading metabyte", e);
        }
        return metaDataObject;
    }

    /**
     * Creates event message.
     *
     * @param evtName    the evt name
     * @param eventBytes the event bytes
     * @return the wrp event msg
     */
    private WrpEventMsg createEvtMsg(String evtName, byte[] eventBytes) {
        String source = Utils.getDeviceAddress();

        WrpEventMsg wrpEventMsg = new WrpEventMsg();
        wrpEventMsg.source = source;
        // The destination is event: followed by the event name, a slash and the source, so event
        // device-connect from source S goes to event:device-connect/S.
        wrpEventMsg.dest = "event:" + evtName + "/" + source;
        wrpEventMsg.payload = eventBytes;
        wrpEventMsg.payloadSize = eventBytes.length;

        return wrpEventMsg;
    }

    /**
     * Gets event bytes to be sent to Webpa server
     *
     * @return byte[] of payload for event message
     */
    private byte[] getEventBytes(JSONObject eventData) {
        byte[] eventBytes = null;
        try {
            // Serializes the JSON as UTF-8 text. A null eventData throws here and yields null,
            // which stops the send.
            eventBytes = eventData.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Internal error in reading metabyte", e);
        }
        return eventBytes;
    }

    MsgHandler msgHandler = null;

    public void setMsgHandler(MsgHandler msgHandler) {
        this.msgHandler = msgHandler;
    }
}
