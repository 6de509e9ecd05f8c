package com.norvivo.icx.msgpacker;

import com.norvivo.icx.msgpacker.wrpmsg.WrpAuthMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpCrudMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpEventMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpReqMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpSvcRegMsg;
import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import com.norvivo.icx.msgpacker.wrpmsg.data.Headers;
import com.norvivo.icx.msgpacker.wrpmsg.data.MoneyTraceSpan;
import com.norvivo.icx.msgpacker.wrpmsg.data.Partners;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessageFormat;
import org.msgpack.core.MessageFormatException;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

/**
 * @class       WrpMessagePacker
 * @brief       This is the class for packing and unpacking java objects to WRP messages
 *              using MessagePack library.
 *
 */
public class WrpMessagePacker {
    /** Wrp Message Field Names */
    private static final String WRP_SOURCE = "source";
    private static final String WRP_DEST = "dest";
    private static final String WRP_PARTNER_IDS = "partner_ids";
    private static final String WRP_HEADERS = "headers";
    private static final String WRP_METADATA = "metadata";
    private static final String WRP_TRANS_ID = "transaction_uuid";
    private static final String WRP_CONTENT_TYPE = "content_type";
    private static final String WRP_ACCEPT = "accept";
    private static final String WRP_INCLUDE_SPANS = "include_spans";
    private static final String WRP_SPANS = "spans";
    private static final String WRP_STATUS = "status";
    private static final String WRP_MSG_TYPE = "msg_type";
    private static final String WRP_PATH = "path";
    private static final String WRP_PAYLOAD = "payload";
    private static final String WRP_SERVICE_NAME = "service_name";
    private static final String WRP_URL = "url";
    private static final String WRP_RDR = "rdr";

    /** Private default constructor */
    private WrpMessagePacker(){}

    /**
     * Method for packing WRP message object via specified packer type
     * @param    msg              WrpBaseMsg object reference
     * @param    packerType       MessagePacker type
     * @return   Byte array of packed data based on packer type.
     *              POJO message conversion to byte array, Returns null if fails.
     *              POJO message conversion to base64 byte array, Returns null if fails.
     *              Returns null. Invalid packer type.
     * @throws   IOException Throws IO exception for packer failures.
     */
    public static byte[] packWrpMessage(WrpBaseMsg msg, int packerType) throws IOException {
        // Type 0 gives raw MessagePack and 1 gives the same bytes as Base64 text; 2 and any other
        // value give null. Null also comes back for a message type that wrpMsgToBytes does not
        // handle.
        byte[] data = null;

        // Validation check
        if(msg == null) {
            return null;
        }

        // Package msg based on packer type.
        switch (packerType) {
            case Wrp_Format.WRP_BYTES:
                // Pack POJO message to WRP message byte array data.
                data = wrpMsgToBytes(msg);
                break;

            case Wrp_Format.WRP_BASE64:
                // Pack POJO message byte array data to base64.
                data = wrpMsgToBase64(msg);
                break;

            case Wrp_Format.WRP_STRING:
                // No byte output for this packer type
                break;

            default:
                return null;
        }

        return data;
    }

    /**
     * Method for packing WRP message object to string.
     * @param    msg    WrpBaseMsg object reference
     * @return   String format of packed message,
     *                Returns null, if failed
     *                String format of packed POJO message, returns null if fails.
     */
    public static String packWrpMessage(WrpBaseMsg msg) {
        // Only REQ, event, AUTH and type 10 messages have a string form; other types give null.
        String msgStr;
        // Validation check
        if(msg == null) {
            return null;
        }

        // Convert to string format
        msgStr = wrpMsgToString(msg);

        return msgStr;
    }

    /**
     * Method for unpacking WRP message via specified packer type.
     * @param    msgBuf        Encoded Packed WRP Byte array
     * @param    packerType    MessagePacker Type
     * @return   WrpBaseMsg pointer cast to respective underlying type on success.
     * @throws   IOException Throws IO exception for unpacker failures.
     */
    public static WrpBaseMsg unpackWrpMessage(byte[] msgBuf, int packerType) throws IOException {
        // Type 0 expects raw MessagePack and 1 expects Base64 text of it; any other type returns
        // null without reading the buffer.
        WrpBaseMsg msg;
        if(msgBuf == null) {
            return null;
        }

        switch(packerType) {
            case Wrp_Format.WRP_BYTES:
                // Decode msgbuf into WRP Message object
                msg = wrpBytesToMsg(msgBuf);
                break;

            case Wrp_Format.WRP_BASE64:
                // Decode base64 msgbuf into WRP Message object
                msg = wrpBase64ToMsg(msgBuf);
                break;

            default:
                return null;
        }

        return msg;
    }

    /**
     * Method for getting destination
     * @param    msg WrpBaseMsg object reference
     * @return   Destination of the message, or null for message types without one
     */
    private static String wrpGetMsgDest(WrpBaseMsg msg) {

        // Only REQ (3), event (4) and CRUD (5 to 8) have a destination. The cast relies on msgType
        // matching the class.
        if (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__REQ) {
            return ((WrpReqMsg) msg).dest;
        } else if (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__EVENT) {
            return ((WrpEventMsg) msg).dest;
        } else if ((msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__CREATE)
                || (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__RETRIEVE)
                || (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__UPDATE)
                || (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__DELETE)) {
            return ((WrpCrudMsg) msg).dest;
        }

        return null;
    }

    /**
     * Method for getting source
     * @param    msg   WrpBaseMsg object reference
     * @return   Source of the message, or null for message types without one
     */
    private static String wrpGetMsgSource(WrpBaseMsg msg) {

        // Only REQ (3), event (4) and CRUD (5 to 8) have a source. The cast relies on msgType
        // matching the class.
        if (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__REQ) {
            return ((WrpReqMsg) msg).source;
        } else if (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__EVENT) {
            return ((WrpEventMsg) msg).source;
        } else if ((msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__CREATE)
                || (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__RETRIEVE)
                || (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__UPDATE)
                || (msg.msgType == Wrp_Msg_Type.WRP_MSG_TYPE__DELETE)) {
            return ((WrpCrudMsg) msg).source;
        }

        return null;
    }

    /**
     * Method for getting Wrp message element
     * @param    deviceIdType    Device Id element to extract
     * @param    msg             WrpBaseMsg object reference
     * @param    rootDevice      Selects source (0) or destination (1) of the message
     * @return   Requested element of the device id on success, otherwise null.
     */
    public static String wrpGetMsgElement(Wrp_DeviceId_Element deviceIdType, WrpBaseMsg msg, Wrp_Token rootDevice) {
        String src = null;
        // start stays 0, so when there is no ':' element 0 is the whole id.
        int start = -1;

        // rootDevice 0 selects the source and 1 the destination; any other value returns null.
        if((rootDevice.getValue() == Wrp_Token.SOURCE)
                || (rootDevice.getValue() == Wrp_Token.DEST)) {
            // Extract source/Dest device id
            if (rootDevice.getValue() == Wrp_Token.DEST) {
                src = wrpGetMsgDest(msg);
            } else {
                src = wrpGetMsgSource(msg);
            }
            start = 0;
        } else {
            return null;
        }

        if(src == null) {
            return null;
        }

        // check for invalid device id format
        int mac = src.indexOf(':');
        // The id is read as "<0>:<1>/<2>/<3>". Example: "a:b/c/d/e" gives 0 "a", 1 "b", 2 "c" and
        // 3 "d/e". Elements 1 to 3 need a ':'; without one only element 0 is returned.
        if(-1 != mac) {
            // For MAC, set address
            if(deviceIdType.getValue() == Wrp_DeviceId_Element.WRP_ID_ELEMENT__SCHEME)
                return src.substring(0, mac);

            int dt = src.indexOf('/', mac + 1);
            if(-1 != dt) {
                if(1 == deviceIdType.getValue())
                    return src.substring(mac + 1, dt);

                int serviceName = src.indexOf('/', dt + 1);
                if(-1 != serviceName) {
                    if(2 == deviceIdType.getValue()) {
                        return src.substring(dt + 1, serviceName);
                    }
                    if(3 == deviceIdType.getValue()) {
                        // An empty trailing element returns null, while an empty element between
                        // separators, as in "a:/c" for element 1, returns an empty string.
                        if(serviceName+1 < src.length()) {
                            return src.substring(serviceName + 1);
                        } else {
                            return null;
                        }
                    }
                } else {
                    // Without a second '/', element 2 is everything after the first '/' and
                    // element 3 is null.
                    if(2 == deviceIdType.getValue()) {
                        if(dt+1 < src.length()) {
                            return src.substring(dt + 1);
                        } else {
                            return null;
                        }
                    }
                }
            } else {
                // Without any '/', element 1 is everything after the ':' and elements 2 and 3 are
                // null.
                if(1 == deviceIdType.getValue()) {
                    if(mac+1 < src.length()) {
                        return src.substring(mac + 1);
                    } else {
                        return null;
                    }                    
                }
            }
        } else {
            if(deviceIdType.getValue() == Wrp_DeviceId_Element.WRP_ID_ELEMENT__SCHEME) {
                // Fails only for an empty id.
                if(start < src.length()) {
                    return src.substring(start);
                } else {
                    return null;
                }                      
            }
        }

        return null;
    }


    /**
     * Method to verify if service name matches a wrp service path
     * @param    serviceName     string name of service
     * @param    wrpServicePath  wrp service path
     * @return   true or false based on whether name matches service in 
     *               wrp service path
     */
    public static boolean wrpDoesServiceMatch(String serviceName, String wrpServicePath) {
        String serviceElement;
        // get the service name from the wrp service path
        int startPos = wrpServicePath.indexOf("/");
        if(-1 != startPos) {
            serviceElement = wrpServicePath.substring(startPos + 1);
            
            if(serviceElement.startsWith(serviceName)) {
                // check the next character
                int serviceNameLen = serviceName.length();
                int wrpServiceElementLen = serviceElement.length();
                if((wrpServiceElementLen == serviceNameLen) || ('/' == serviceElement.charAt(serviceNameLen))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Method for Metadata packing
     * @param    data   Metadata entries
     * @return   byte array of packed metadata.
     * @throws   IOException Throws IO exception for packer failures.
     */
    public static byte[] wrpPackMetadata(Data[] data) throws IOException {

        // Produces only the "metadata" key followed by its map, not a whole MessagePack object, so
        // the result is meant to be appended with appendEncodedData. Null or empty data yields an
        // empty array.
        byte[] metaBuf;

        // Create MessagePacker
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            // Check for metadata presence and pack appropriately
            if((null != data) && (data.length > 0)) {
                // Pack data name (parameter name)
                packer.packString(WRP_METADATA);
                packMetaData(packer, data);
            }
            metaBuf = packer.toByteArray();
        }
        return metaBuf;
    }

    /**
     * Method for combining MessagePack BinArrays by altering map header
     * @param    spanData  Appended and encoded byte array
     * @param    metaData  Encoded byte array
     * @return   data byte array of packed data based on packer type.
     * @return   null for bad inputs
     */
    public static byte[] appendEncodedData(byte[] spanData, byte[] metaData) {
        byte[] data;
        // spanData must be one complete packed map, and metaData must be exactly one extra
        // key/value pair, such as the output of wrpPackMetadata. The map header in spanData is
        // raised by one to cover the appended pair.
        // No metadata (wrpPackMetadata gives an empty array for none) leaves the map as it is.
        if(metaData.length == 0) {
            return spanData;
        }
        int bufLength = spanData.length + metaData.length;

        // append two binarrays
        data = new byte[bufLength];
        System.arraycopy(spanData, 0, data, 0, spanData.length);
        System.arraycopy(metaData, 0, data, spanData.length, metaData.length);

        // alter map header
        if(true != alterMapHeader(data)) {
            // Returns null rather than a buffer whose header would claim fewer entries than it
            // holds.
            data = null;
        }

        return data;
    }

    /**
     * alterMapHeader: Increment the map header
     * @param    encodedData  Encoded byte array
     * @return   true for successful map header incrementation
     * @return   false for failed map header incrementation
     */
    private static boolean alterMapHeader(byte[] encodedData) {
        int temp;
        // Assumes the buffer starts with a fixmap header (0x80 to 0x8f), whose low four bits hold
        // the entry count. Adding one to the byte adds one entry; for example, 0x83 becomes 0x84.
        temp = encodedData[0] & 0xff;
        // ensure map header is not the maximum
        if(temp % 16 == 15) {
            return false;
        }

        encodedData[0] = (byte)(temp + 1);
        return true;
    }

    /**
     * Method for unpacking Bytes to WRP message type object.
     * Use MessagePack for decoding bytes and decode teh message based on msg type.
     * @param    msgBuf     MessagePack encoded byte data buffer
     * @return   On success,  Message type cast to respective underlying type.
     * @return   null,        If failed to decode
     * @throws   IOException Throws IO exception for unpacker failures.
     */
    private static WrpBaseMsg wrpBytesToMsg(byte[] msgBuf) throws IOException {
        // The message class is chosen from msg_type alone. An empty map or an unlisted type
        // returns null, and types 5 to 8 all become WrpCrudMsg.
        WrpMessage wrpMsg = null;
        WrpBaseMsg msg = null;

        if(msgBuf == null) {
            return null;
        }

        // Create MessagePack and Decode msgbuf into WRP Packed Buffer message object
        wrpMsg = decodeRequest(msgBuf);
        if(wrpMsg == null) {
            return null;
        }

        // Check for the message Type and create appropriate message
        switch (wrpMsg.msgType){
            case Wrp_Msg_Type.WRP_MSG_TYPE__REQ:
                // Ceate WRP REQ message
                WrpReqMsg req = new WrpReqMsg();

                // Copy all message elements from buffer packed structure to WRP message.
                req.msgType = wrpMsg.msgType;
                req.source = wrpMsg.source;
                req.dest = wrpMsg.dest;
                req.transactionUuid = wrpMsg.transactionUuid;
                req.contentType = wrpMsg.contentType;
                req.accept = wrpMsg.accept;
                req.headers = wrpMsg.headers;
                req.metadata = wrpMsg.metadata;
                req.includeSpans = wrpMsg.includeSpans;
                // decodeRequest discards spans, so a decoded REQ carries none.
                req.spans = null;
                req.payload = wrpMsg.payload;
                req.payloadSize = wrpMsg.payloadSize;
                req.partnerIds = wrpMsg.partnerIds;

                msg = (WrpBaseMsg)req;
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__AUTH:
                // Ceate WRP AUTH message
                WrpAuthMsg auth = new WrpAuthMsg();

                // Copy all message elements from buffer packed structure to WRP message.
                auth.msgType = wrpMsg.msgType;
                // The received status arrives in statusValue; see decodeRequest.
                auth.status = wrpMsg.statusValue;

                msg = (WrpBaseMsg)auth;
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__CREATE:
            case Wrp_Msg_Type.WRP_MSG_TYPE__RETRIEVE:
            case Wrp_Msg_Type.WRP_MSG_TYPE__UPDATE:
            case Wrp_Msg_Type.WRP_MSG_TYPE__DELETE:
                // Ceate WRP CRUD message
                WrpCrudMsg crud = new WrpCrudMsg();

                crud.msgType = wrpMsg.msgType;
                crud.source = wrpMsg.source;
                crud.dest = wrpMsg.dest;
                crud.transactionUuid = wrpMsg.transactionUuid;
                crud.partnerIds = wrpMsg.partnerIds;
                crud.headers = wrpMsg.headers;
                crud.metadata = wrpMsg.metadata;
                crud.includeSpans = wrpMsg.includeSpans;
                crud.contentType = wrpMsg.contentType;
                crud.accept = wrpMsg.accept;
                crud.spans = null;
                crud.status = wrpMsg.statusValue;
                crud.rdr = wrpMsg.rdr;
                crud.payload = wrpMsg.payload;
                crud.payloadSize = wrpMsg.payloadSize;
                crud.path = wrpMsg.path;

                msg = (WrpBaseMsg)crud;
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__SVC_REGISTRATION:
                // Ceate WRP SVC Registration message
                WrpSvcRegMsg svcReg = new WrpSvcRegMsg();

                svcReg.msgType = wrpMsg.msgType;
                svcReg.serviceName = wrpMsg.serviceName;
                svcReg.url = wrpMsg.url;

                msg = (WrpBaseMsg)svcReg;
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__EVENT:
                // Ceate WRP Event message
                WrpEventMsg evt = new WrpEventMsg();

                // An event keeps no transaction id, accept or spans, matching what wrpMsgToBytes
                // sends for type 4.
                evt.msgType = wrpMsg.msgType;
                evt.source = wrpMsg.source;
                evt.dest = wrpMsg.dest;
                evt.contentType = wrpMsg.contentType;
                evt.metadata = wrpMsg.metadata;
                evt.payload = wrpMsg.payload;
                evt.payloadSize = wrpMsg.payloadSize;
                evt.headers = wrpMsg.headers;
                evt.partnerIds = wrpMsg.partnerIds;

                msg = (WrpBaseMsg)evt;
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__SVC_ALIVE:
                // shared message type for extendability
                msg = new WrpBaseMsg();

                // Copy all message elements from buffer packed structure to WRP message.
                msg.msgType = wrpMsg.msgType;
                break;

            default:
                break;
        }

        return msg;
    }

    /**
     * Method for unpacking Base64 bytes to WRP message type object.
     * Use MessagePack for decoding base64 bytes and decode the message based on msg type.
     * @param    msgBuf     MessagePack encoded base64 byte data buffer
     * @return   On success,  Message type cast to respective underlying type.
     * @return   null,        If failed to decode
     * @throws   IOException Throws IO exception for unpacker failures.
     */
    private static WrpBaseMsg wrpBase64ToMsg(byte[] msgBuf) throws IOException {
        byte[] decodedBuf;
        WrpBaseMsg msg = null;

        if(msgBuf == null) {
            return null;
        }

        // decode the string to byte array
        decodedBuf = Base64.getDecoder().decode(msgBuf);

        // decode the byte array to WRP message
        msg  = wrpBytesToMsg(decodedBuf);

        return msg;
    }

    /**
     * Method for converting WRP message type object to Bytes array using POJO pack
     * Use MessagePack for packing the message and returns the bytes to the caller.
     * @param    msg         WRP Message type object
     * @return   On success,  Byte array.
     * @return   null,        If failed to encode
     * @throws   IOException Throws IO exception for packer failures.
     */
    private static byte[] wrpMsgToBytes(WrpBaseMsg msg) throws IOException {
        // Each case casts on msgType, so msgType must match the runtime class or a
        // ClassCastException follows. Unlisted types leave buf null.
        WrpMessage wrpMsg  = new WrpMessage();
        byte[] buf = null;

        if(msg == null) {
            return null;
        }

        // Check for the message Type and update appropriate message
        switch (msg.msgType){
            case Wrp_Msg_Type.WRP_MSG_TYPE__REQ:
                // Type cast to REQ message
                WrpReqMsg req = (WrpReqMsg)msg;

                // Copy all message elements from buffer packed structure to WRP message.
                wrpMsg.source = req.source;
                wrpMsg.dest = req.dest;
                wrpMsg.contentType = req.contentType;
                wrpMsg.accept = req.accept;
                wrpMsg.transactionUuid = req.transactionUuid;
                wrpMsg.includeSpans = req.includeSpans;
                wrpMsg.spans = req.spans;
                wrpMsg.payload = req.payload;
                wrpMsg.payloadSize = req.payloadSize;
                wrpMsg.headers = req.headers;
                wrpMsg.metadata = req.metadata;
                wrpMsg.partnerIds = req.partnerIds;
                wrpMsg.msgType = req.msgType;

                // Pack the WRP Message
                buf = packToBytes(wrpMsg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__AUTH:
                // Type cast to AUTH message
                WrpAuthMsg auth = (WrpAuthMsg)msg;

                // Copy all message elements from buffer packed structure to WRP message.
                wrpMsg.msgType = auth.msgType;
                wrpMsg.statusValue = auth.status;

                // Pack the WRP Message
                buf = packToBytes(wrpMsg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__SVC_REGISTRATION:
                // Type case to Service Registration message
                WrpSvcRegMsg svcReg = (WrpSvcRegMsg)msg;

                // Copy all message elements from buffer packed structure to WRP message.
                wrpMsg.msgType = svcReg.msgType;
                wrpMsg.serviceName = svcReg.serviceName;
                wrpMsg.url = svcReg.url;
                wrpMsg.transactionUuid = null;
                wrpMsg.includeSpans = false;
                wrpMsg.spans = null;

                // Pack the WRP Message
                buf = packToBytes(wrpMsg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__SVC_ALIVE:
                // shared message type for extendability
                // Copy all message elements from buffer packed structure to WRP message.
                wrpMsg.msgType = msg.msgType;

                // Pack the WRP Message
                buf = packToBytes(wrpMsg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__EVENT:
                // Type cast to Event message
                WrpEventMsg evt = (WrpEventMsg)msg;

                // Copy all message elements from buffer packed structure to WRP message.
                wrpMsg.source = evt.source;
                wrpMsg.dest = evt.dest;
                wrpMsg.contentType = evt.contentType;
                // Events never carry a transaction id or spans, and accept is not copied, so
                // packToBytes counts none of them for type 4.
                wrpMsg.transactionUuid = null;
                wrpMsg.includeSpans = false;
                wrpMsg.spans = null;
                wrpMsg.payload = evt.payload;
                wrpMsg.payloadSize = evt.payloadSize;
                wrpMsg.headers = evt.headers;
                wrpMsg.metadata = evt.metadata;
                wrpMsg.partnerIds = evt.partnerIds;
                wrpMsg.msgType = evt.msgType;

                // Pack the WRP Message
                buf = packToBytes(wrpMsg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__CREATE:
            case Wrp_Msg_Type.WRP_MSG_TYPE__RETRIEVE:
            case Wrp_Msg_Type.WRP_MSG_TYPE__UPDATE:
            case Wrp_Msg_Type.WRP_MSG_TYPE__DELETE:
                // Type cast to CRUD message
                WrpCrudMsg crud = (WrpCrudMsg)msg;

                // Copy all message elements from buffer packed structure to WRP message.
                wrpMsg.msgType = crud.msgType;
                wrpMsg.source = crud.source;
                wrpMsg.dest = crud.dest;
                wrpMsg.transactionUuid = crud.transactionUuid;
                wrpMsg.includeSpans = crud.includeSpans;
                wrpMsg.spans = crud.spans;
                wrpMsg.contentType = crud.contentType;
                wrpMsg.accept = crud.accept;
                wrpMsg.payload = crud.payload;
                wrpMsg.payloadSize = crud.payloadSize;
                wrpMsg.partnerIds = crud.partnerIds;
                wrpMsg.headers = crud.headers;
                wrpMsg.metadata = crud.metadata;
                wrpMsg.path = crud.path;
                wrpMsg.status = crud.status;
                wrpMsg.rdr = crud.rdr;

                // Pack the WRP Message
                buf = packToBytes(wrpMsg);
                break;

            default:
                break;
        }

        return buf;
    }

    /**
     * Method for converting WRP message object to Base64 string using POJO pack.
     * Use MessagePack for packing the message and returns the bytes to the caller.
     * @param    msg         WRP Message type object
     * @return   On success,  WRP message pack bytes encoded to base64.
     * @return   null,        If failed to encode.
     * @throws   IOException Throws IO exception for packer failures.
     */
    private static byte[] wrpMsgToBase64(WrpBaseMsg msg) throws IOException {
        byte[] buf = wrpMsgToBytes(msg);
        if(buf == null) {
            return null;
        }

        // Uses the standard Base64 alphabet with padding and no line breaks.
        return Base64.getEncoder().encode(buf);
    }

    /**
     * Method for converting WRP message object to String.
     * Use msg type and convert the message into string format
     * @param    msg         WRP Message type object
     * @return   On success,  String converted for the respective message type.
     * @return   null,        If failed to convert
     */
    private static String wrpMsgToString(WrpBaseMsg msg) {
        String str;

        // Check for the message Type and convert to string message
        switch (msg.msgType){
            // msg must be non-null; packWrpMessage(WrpBaseMsg) checks this before calling. Types 5
            // to 9 have no string form and return null.
            case Wrp_Msg_Type.WRP_MSG_TYPE__REQ:
                // Pack the WRP REQ Message object to string.
                str = wrpReqMsgToString(msg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__EVENT:
                // Pack the WRP Event Message object to string.
                str = wrpEvtMsgToString(msg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__AUTH:
                // Pack the WRP AUTH Message object to string.
                str = wrpAuthMsgToString(msg);
                break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__SVC_ALIVE:
                // Pack the WRP SVC_ALIVE Message object to string.
                str = wrpSvcMsgToString();
                break;

            default:
                return null;
        }

        return str;
    }

    /*
     * Method to pack WRP Message object using MessagePack.
     */
    private static byte[] packToBytes(WrpMessage wrpMsg) throws IOException {
        // Types 2, 9 and 10 ignore this count and write fixed headers. For types 3, 4 and 5 to 8
        // the header must equal the number of pairs actually packed, so each optional field
        // counted here has to be packed under the same test below.
        int mapHeaderCount;
        byte[] buf = null;

        // An empty transaction id or content type is left out like a missing one.
        if((null != wrpMsg.transactionUuid) && wrpMsg.transactionUuid.isEmpty()) {
            wrpMsg.transactionUuid = null;
        }
        if((null != wrpMsg.contentType) && wrpMsg.contentType.isEmpty()) {
            wrpMsg.contentType = null;
        }

        // Check for transaction id presence
        if((null == wrpMsg.transactionUuid) || wrpMsg.transactionUuid.isEmpty()){
            //  transaction id not present
            mapHeaderCount = 4;
        }else{
            // The base of 4 covers msg_type, source, dest and payload, less a missing source or
            // dest. A non-empty transaction id adds one. Example: a REQ with a transaction id
            // and a content type and nothing else optional gives 5 + 1 = 6 entries.
            mapHeaderCount = 5;
        }

        // A missing source or dest is not packed, so it is not counted.
        if(null == wrpMsg.source) {
            mapHeaderCount--;
        }
        if(null == wrpMsg.dest) {
            mapHeaderCount--;
        }

        // Check for content type presence
        if((null != wrpMsg.contentType) && (!wrpMsg.contentType.isEmpty())){
            mapHeaderCount++;
        }

        // Check for accept presence
        if((null != wrpMsg.accept) && (!wrpMsg.accept.isEmpty())){
            mapHeaderCount++;
        }

        // Check for include span
        if(true == wrpMsg.includeSpans){
            mapHeaderCount++;
        }

        // Check for spans presence
        if((null != wrpMsg.spans) && (wrpMsg.spans.length > 0)){
            mapHeaderCount++;
        }

        // Check for headers presence
        if(null != wrpMsg.headers){
            mapHeaderCount++;
        }

        // Check for metadata presence
        if((null != wrpMsg.metadata) && (wrpMsg.metadata.length > 0)){
            mapHeaderCount++;
        }

        // Check for partner id presence
        if(null != wrpMsg.partnerIds){
            mapHeaderCount++;
        }

        // Create MessagePacker
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {

            // Pack the message elements
            switch (wrpMsg.msgType){
                case Wrp_Msg_Type.WRP_MSG_TYPE__REQ:
                    // Pack map header of the computed length
                    packer.packMapHeader(mapHeaderCount);

                    // Pack msg type, source, dest, partner ID, headers
                    packCommonString(packer, wrpMsg);

                    // Pack transaction id
                    packStringValue(packer, WRP_TRANS_ID, wrpMsg.transactionUuid);

                    // Pack content  type
                    packStringValue(packer, WRP_CONTENT_TYPE, wrpMsg.contentType);

                    // Pack accept
                    if((null != wrpMsg.accept) && (!wrpMsg.accept.isEmpty())) {
                        packStringValue(packer, WRP_ACCEPT, wrpMsg.accept);
                    }

                    // Pack include span
                    if(true == wrpMsg.includeSpans){
                        // Pack include span name
                        packer.packString(WRP_INCLUDE_SPANS);
                        packer.packBoolean(true);
                    }

                    // Pack spans
                    if((null != wrpMsg.spans) && (wrpMsg.spans.length > 0)){
                        // Pack the span
                        packer.packString(WRP_SPANS);
                        packer.packArrayHeader(wrpMsg.spans.length);
                        for(int index = 0; index < wrpMsg.spans.length; index++) {
                            // Each span is a three-element array of name, start and duration.
                            // decodeRequest reads spans and discards them, so they do not survive
                            // a round trip.
                            packer.packArrayHeader(3);

                            packer.packString(wrpMsg.spans[index].name);
                            packer.packLong(wrpMsg.spans[index].start);
                            packer.packLong(wrpMsg.spans[index].duration);
                        }
                    }

                    // Pack payload
                    packer.packString(WRP_PAYLOAD);
                    // The binary header announces payloadSize bytes and writePayload writes the
                    // whole array, so payloadSize must equal payload.length or the map that
                    // follows is misread.
                    packer.packBinaryHeader(wrpMsg.payloadSize);
                    packer.writePayload(wrpMsg.payload);
                    break;

                case Wrp_Msg_Type.WRP_MSG_TYPE__EVENT:
                    // Event type message
                    packer.packMapHeader(mapHeaderCount);

                    // Pack msg type, source, dest, partner ID, headers
                    packCommonString(packer, wrpMsg);

                    // Pack content  type
                    packStringValue(packer, WRP_CONTENT_TYPE, wrpMsg.contentType);

                    // Pack payload
                    packer.packString(WRP_PAYLOAD);
                    packer.packBinaryHeader(wrpMsg.payloadSize);
                    packer.writePayload(wrpMsg.payload);
                    break;

                case Wrp_Msg_Type.WRP_MSG_TYPE__AUTH:
                    // AUTH type message
                    packer.packMapHeader(2);

                    packer.packString(WRP_MSG_TYPE);
                    packer.packInt(wrpMsg.msgType);

                    packer.packString(WRP_STATUS);
                    packer.packInt(wrpMsg.statusValue);
                    break;

                case Wrp_Msg_Type.WRP_MSG_TYPE__CREATE:
                case Wrp_Msg_Type.WRP_MSG_TYPE__RETRIEVE:
                case Wrp_Msg_Type.WRP_MSG_TYPE__UPDATE:
                case Wrp_Msg_Type.WRP_MSG_TYPE__DELETE:
                    // Calculate map count
                    if(null == wrpMsg.payload) {
                        // If payload is not present remove that field from field count
                        mapHeaderCount--;
                    }
                    if((null != wrpMsg.path) && (!wrpMsg.path.isEmpty())) {
                        // path is not included in the count
                        mapHeaderCount++;
                    }
                    // status is packed only when non-zero
                    if(0 != wrpMsg.status) {
                        mapHeaderCount++;
                    }
                    // A negative rdr means it is left out; 0 is a real value and is packed.
                    // Example: transaction id, no payload, path set, status 0, rdr 0 gives 5 - 1 +
                    // 1 + 1 = 6 entries.
                    if(wrpMsg.rdr >= 0) {
                        mapHeaderCount++;
                    }

                    // Pack map header of appropriate length
                    packer.packMapHeader(mapHeaderCount);

                    // Pack msg type, source, dest, partner ID, headers
                    packCommonString(packer, wrpMsg);

                    // Pack transaction id
                    packStringValue(packer, WRP_TRANS_ID, wrpMsg.transactionUuid);

                    // Pack include span
                    if(true == wrpMsg.includeSpans){
                        // Pack include span name
                        packer.packString(WRP_INCLUDE_SPANS);
                        packer.packBoolean(true);
                    }

                    // Pack spans
                    if((null != wrpMsg.spans) && (wrpMsg.spans.length > 0)){
                        // Pack the span
                        packer.packString(WRP_SPANS);
                        packer.packArrayHeader(wrpMsg.spans.length);
                        for(int index = 0; index < wrpMsg.spans.length; index++) {
                            packer.packArrayHeader(3);

                            packer.packString(wrpMsg.spans[index].name);
                            packer.packLong(wrpMsg.spans[index].start);
                            packer.packLong(wrpMsg.spans[index].duration);
                        }
                    }

                    // Pack status
                    if(0 != wrpMsg.status) {
                        // When packing, CRUD status comes from status. decodeRequest stores a
                        // received status in statusValue, and wrpBytesToMsg copies that back into
                        // crud.status.
                        packer.packString(WRP_STATUS);
                        packer.packInt(wrpMsg.status);
                    }

                    // Pack rdr
                    if(wrpMsg.rdr >= 0) {
                        packer.packString(WRP_RDR);
                        packer.packInt(wrpMsg.rdr);
                    }

                    // Pack path if present
                    if((null != wrpMsg.path) && (!wrpMsg.path.isEmpty())) {
                        // Pack Path
                        packStringValue(packer, WRP_PATH, wrpMsg.path);
                    }

                    // Pack content  type
                    if((null != wrpMsg.contentType) && (!wrpMsg.contentType.isEmpty())) {
                        packStringValue(packer, WRP_CONTENT_TYPE, wrpMsg.contentType);
                    }

                    // Pack accept
                    if((null != wrpMsg.accept) && (!wrpMsg.accept.isEmpty())) {
                        packStringValue(packer, WRP_ACCEPT, wrpMsg.accept);
                    }

                    // Pack payload
                    if(null != wrpMsg.payload){
                        // Pack payload
                        packer.packString(WRP_PAYLOAD);
                        packer.packBinaryHeader(wrpMsg.payloadSize);
                        packer.writePayload(wrpMsg.payload);
                    }
                    break;

            case Wrp_Msg_Type.WRP_MSG_TYPE__SVC_REGISTRATION:
                    // Svc Reg Type message
                    packer.packMapHeader(3);

                    // pack message type, service name
                    packer.packString(WRP_MSG_TYPE);
                    packer.packInt(wrpMsg.msgType);

                    packStringValue(packer, WRP_SERVICE_NAME, wrpMsg.serviceName);

                    packStringValue(packer, WRP_URL, wrpMsg.url);

                    break;
                case Wrp_Msg_Type.WRP_MSG_TYPE__SVC_ALIVE:
                    // pack the keep alive message: message type only
                    packer.packMapHeader(1);

                    packer.packString(WRP_MSG_TYPE);
                    packer.packInt(wrpMsg.msgType);
                    break;

                default:
                    break;
            }

            // Convert the packed message Buffer to byte array
            buf = packer.toByteArray();
        }

        return buf;
    }


    private static void packStringValue(MessageBufferPacker packer, String key, String val)
                                                                                throws IOException {
        // A pair is written only when key and value are both non-null. An empty string is still
        // written, so any caller that counts only non-empty values in a map header must guard the
        // call with the same test.
        if((null != key) && (null != val)) {
            // Pack key
            packer.packString(key);
            // Pack value
            packer.packString(val);
        }

        return;
    }

    /* Method to decode the MessagePack buffer */
    private static WrpMessage decodeRequest(byte[] msgBuf) throws IOException {
        WrpMessage wrpMsg = null;
        int mapSize;

        if(msgBuf == null) {
            return null;
        }

        // Create MessagePack and Decode msgbuf into WRP Packed Buffer message object
        MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(msgBuf);

        // Decode the WRP Message
        mapSize = unpacker.unpackMapHeader();
        // if the map is empty close unpacker and exit
        if (mapSize == 0) {
            // Closed here because the try/finally below, which closes it on every other path, has
            // not been entered yet.
            unpacker.close();
            return null;
        }

        try {
            wrpMsg = new WrpMessage();

            // expect string as map key
            // if no data exists to read stop reading
            while(unpacker.hasNext()) {
                // Reads until the input is exhausted rather than for mapSize entries, so the
                // buffer must hold this one map and nothing after it. Every key must be a string;
                // otherwise unpackString throws, and the finally block still closes the unpacker.
                String key = unpacker.unpackString();
                MessageFormat nextFormat = unpacker.getNextFormat();
                if (key == null) {
                    continue;
                }
                long valueStart = unpacker.getTotalReadBytes();
                switch(nextFormat.getValueType()) {
                    case INTEGER:
                        if (key.equals(WRP_MSG_TYPE)) {
                            // unpackInt throws if the encoded integer does not fit in an int.
                            wrpMsg.msgType = unpacker.unpackInt();
                        } else if (key.equals(WRP_STATUS)) {
                            // A received status always lands in statusValue; wrpBytesToMsg moves
                            // it into status for both AUTH and CRUD.
                            wrpMsg.statusValue = unpacker.unpackInt();
                        } else if (key.equals(WRP_RDR)) {
                            wrpMsg.rdr = unpacker.unpackInt();
                        }
                        break;

                    case STRING:
                        if (key.equals(WRP_SOURCE)) {
                            wrpMsg.source = unpacker.unpackString();
                        } else if (key.equals(WRP_DEST)) {
                            wrpMsg.dest = unpacker.unpackString();
                        } else if (key.equals(WRP_TRANS_ID)) {
                            wrpMsg.transactionUuid =  unpacker.unpackString();
                        } else if (key.equals(WRP_SERVICE_NAME)) {
                            wrpMsg.serviceName = unpacker.unpackString();
                        } else if (key.equals(WRP_URL)) {
                            wrpMsg.url = unpacker.unpackString();
                        } else if (key.equals(WRP_PATH)) {
                            wrpMsg.path = unpacker.unpackString();
                        } else if (key.equals(WRP_CONTENT_TYPE)) {
                            wrpMsg.contentType =  unpacker.unpackString();
                        } else if (key.equals(WRP_ACCEPT)) {
                            wrpMsg.accept =  unpacker.unpackString();
                        }
                        break;

                    case BOOLEAN:
                        if (key.equals(WRP_INCLUDE_SPANS)) {
                            wrpMsg.includeSpans =  unpacker.unpackBoolean();
                        }
                        break;

                    case BINARY:
                        if (key.equals(WRP_PAYLOAD)) {
                            Value msgPackValue = unpacker.unpackValue();
                            if (null != msgPackValue) {
                                // copy the payload to WRP message object
                                wrpMsg.payload = msgPackValue.asBinaryValue().asByteArray();
                                // payloadSize is taken from the decoded array itself, so after
                                // decoding the two always agree.
                                wrpMsg.payloadSize = wrpMsg.payload.length;
                            }
                        }
                        break;

                    case ARRAY:
                        if (key.equals(WRP_HEADERS)) {
                            wrpMsg.headers = new Headers();

                            int headerCount = unpacker.unpackArrayHeader();
                            List<String> headerList = new ArrayList<>();
                            if (null != wrpMsg.headers) {
                                // extract the headers if exists
                                for (int index = 0; index < headerCount; index++) {
                                    headerList.add(unpacker.unpackString());
                                }
                            }
                            // An empty headers array gives a Headers with count 0, not null, so it
                            // is packed again as an empty array.
                            wrpMsg.headers.header = headerList.toArray(new String[0]);
                            wrpMsg.headers.count = wrpMsg.headers.header.length;
                        } else if (key.equals(WRP_PARTNER_IDS)) {
                            wrpMsg.partnerIds = new Partners();

                            int partnerCount = unpacker.unpackArrayHeader();
                            List<String> partnerList = new ArrayList<>();
                            for (int index = 0; index < partnerCount; index++) {
                                partnerList.add(unpacker.unpackString());
                            }
                            // An empty partner_ids array gives a Partners with count 0, not null,
                            // so it is packed again as an empty array.
                            wrpMsg.partnerIds.partners = partnerList.toArray(new String[0]);
                            wrpMsg.partnerIds.count = wrpMsg.partnerIds.partners.length;
                        } else if (key.equals(WRP_SPANS)) {
                            /* spans are read and discarded */
                            unpacker.unpackValue();
                        }
                        break;

                    case MAP:
                        if (key.equals(WRP_METADATA)) {
                            decodeMapRequest(unpacker, wrpMsg);
                        }
                        break;

                    default:
                        // skip unused fields
                        break;
                }
                // A value that no case above read, such as that of an unknown key, is skipped.
                if (unpacker.getTotalReadBytes() == valueStart) {
                    unpacker.skipValue();
                }
            }
        } finally {
            // Unpacker close
            unpacker.close();
        }

        return wrpMsg;
    }

    /* Method to decode the MessagePack Map Message */
    private static void decodeMapRequest(MessageUnpacker unpacker, WrpMessage wrpMsg)
            throws MessageFormatException, IOException {
        int mapSize;
        mapSize = unpacker.unpackMapHeader();
        if (mapSize == 0) {
            // An empty map leaves metadata as it was rather than setting an empty array; packing
            // likewise leaves out metadata when the array is empty.
            return;
        }

        // extract metamap
        List<Data> metaList = new ArrayList<>();
        for(int index = 0; index < mapSize; index++) {
            Data entry = new Data();
            entry.name = unpacker.unpackString();

            MessageFormat nextFormat = unpacker.getNextFormat();
            switch(nextFormat.getValueType()) {
                case INTEGER:
                    int val = unpacker.unpackInt();
                    // Formatting with Locale.US keeps the digits ASCII whatever the default locale
                    // is. Values outside int range make unpackInt throw.
                    entry.value = String.format(Locale.US, "%d", val);
                    break;

                case STRING:
                    entry.value = unpacker.unpackString();
                    break;

                case BOOLEAN:
                    boolean value = unpacker.unpackBoolean();
                    // Booleans are kept as the text "true" or "false", like integers, so decoded
                    // metadata values are held as text.
                    entry.value = value  ? "true" : "false";
                    break;

                default:
                    unpacker.skipValue();
                    break;
            }
            metaList.add(entry);
        }
        wrpMsg.metadata = metaList.toArray(new Data[0]);
    }

    /*
     * Method for common element packing across all message types
     */
    private static void packCommonString(MessageBufferPacker packer, WrpMessage wrpMsg)
                                                                            throws IOException {

        // Pack message type
        packer.packString(WRP_MSG_TYPE);
        packer.packInt(wrpMsg.msgType);

        // Pack source
        packStringValue(packer, WRP_SOURCE, wrpMsg.source);

        // Pack destination
        packStringValue(packer, WRP_DEST, wrpMsg.dest);

        // Pack partner id if included
        if(null != wrpMsg.partnerIds){
            // Pack array header
            packer.packString(WRP_PARTNER_IDS);
            // count drives both the array header and the loop, so it must not exceed
            // partners.length.
            packer.packArrayHeader(wrpMsg.partnerIds.count);
            // Pack array values
            for(int index = 0; index < wrpMsg.partnerIds.count; index++) {
                packer.packString(wrpMsg.partnerIds.partners[index]);
            }
        }

        // Pack headers if included
        if(null != wrpMsg.headers){
            // Pack array header
            packer.packString(WRP_HEADERS);
            // count drives both the array header and the loop, so it must not exceed
            // header.length.
            packer.packArrayHeader(wrpMsg.headers.count);
            // Pack array values
            for(int index = 0; index < wrpMsg.headers.count; index++) {
                packer.packString(wrpMsg.headers.header[index]);
            }
        }

        // Pack metadata if included
        if((null != wrpMsg.metadata) && (wrpMsg.metadata.length > 0)){
            // Pack metadata name
            packer.packString(WRP_METADATA);

            // Pack metadata
            packMetaData(packer, wrpMsg.metadata);
        }
    }

    /*
     * Method for packing metadata
     * metadata serves to allow for a map of arbitrary <key>:<value> pairs
     */
    private static void packMetaData(MessageBufferPacker packer, Data[] metaData)
                                                                            throws IOException {
        if (null != metaData) {
            // Pack map header
            packer.packMapHeader(metaData.length);
            // Pack key/values
            for(Data data : metaData) {
                packStringValue(packer, data.name, data.value);
            }
        }
    }

    /*
     * wrpAuthMsgToString: Converts the AUTH message to string format.
     */
    private static String wrpAuthMsgToString(WrpBaseMsg msg) {
        WrpAuthMsg auth = (WrpAuthMsg)msg;
        return String.format(Locale.US, "wrp_auth_msg {\n"
                +"    .status = %d\n"
                +"}\n", auth.status);
    }

    /*
     * wrpReqMsgToString: Converts the REQ message to string format.
     */
    private static String wrpReqMsgToString(WrpBaseMsg msg) {
        WrpReqMsg req = (WrpReqMsg)msg;

        return String.format(Locale.US, "wrp_req_msg {\n"
                +"    .transaction_uuid = %s\n"
                +"    .source           = %s\n"
                +"    .dest             = %s\n"
                +"    .partner_ids      = %s\n"
                +"    .headers          = %s\n"
                +"    .content_type     = %s\n"
                +"    .accept           = %s\n"
                +"    .include_spans    = %s\n"
                +"    .spans            = %s\n"
                +"    .payload_size     = %d\n"
                +"}\n", req.transactionUuid,
                req.source,
                req.dest,
                getPartnerIdsString(req.partnerIds),
                getHeadersString(req.headers),
                req.contentType,
                req.accept,
                req.includeSpans ? "true" : "false",
                getSpansString(req.spans),
                req.payloadSize);
    }

    /*
     * wrpEvtMsgToString: Converts the event message to string format.
     */
    private static String wrpEvtMsgToString(WrpBaseMsg msg) {
        WrpEventMsg evt = (WrpEventMsg)msg;

        return String.format(Locale.US, "wrp_event_msg {\n"
                +"    .source           = %s\n"
                +"    .dest             = %s\n"
                +"    .partner_ids      = %s\n"
                +"    .headers          = %s\n"
                +"    .content_type     = %s\n"
                +"    .payload_size     = %d\n"
                +"}\n", evt.source,
                evt.dest,
                getPartnerIdsString(evt.partnerIds),
                getHeadersString(evt.headers),
                evt.contentType,
                evt.payloadSize);
    }

    /*
     * Get Partner Ids String
     */
    private static String getPartnerIdsString(Partners partners) {
        // Return null if partners are not present
        if(null == partners) {
            return null;
        }

        // Joins the partners with ", " inside single quotes, e.g. "'a, b'"; count 0 gives "''". A
        // null return prints as "null" through %s.
        StringBuilder strBuilder = new StringBuilder();
        String separator ="";

        strBuilder.append("'");
        // build String builder from all partners
        for (int index = 0; index < partners.count; index++) {
                strBuilder.append(separator);
                strBuilder.append(partners.partners[index]);
                separator  =", ";
            }
        strBuilder.append("'");

        // Convert to string
        return strBuilder.toString();
    }

    /*
     * Get Header String
     */
    private static String getHeadersString(Headers headers) {
        // Return null if headers are not present
        if(null == headers) {
            return null;
        }

        // Joins the headers with ", " inside single quotes; count 0 gives "''". A null return
        // prints as "null" through %s.
        StringBuilder strBuilder = new StringBuilder();
        String separator ="";

        strBuilder.append("'");
        // build String builder from all headers
        for (int index = 0; index < headers.count; index++) {
                strBuilder.append(separator);
                strBuilder.append(headers.header[index]);
                separator  =", ";
            }
        strBuilder.append("'");

        // Convert to string
        return strBuilder.toString();
    }

    /*
     * Get Span String
     */
    private static String getSpansString(MoneyTraceSpan[] spans) {
        // Return null if spans are not present
        if(null == spans) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder();

        // build String builder from all spans
        for (MoneyTraceSpan span : spans) {
            // Each span goes on its own indented line as "name: start - duration".
            strBuilder.append(String.format(Locale.US, "\n        %s: %d - %d",
                                                    span.name,
                                                    span.start,
                                                    span.duration));
        }

        // Convert to string
        return strBuilder.toString();
    }

    /*
     * wrpSvcMsgToString: Converts the service alive message to string for debug printing.
     */
    private static String wrpSvcMsgToString() {
        return "wrp_keep_alive_msg {\n}\n";
    }

}
