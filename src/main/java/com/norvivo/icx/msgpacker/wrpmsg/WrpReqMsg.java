package com.norvivo.icx.msgpacker.wrpmsg;

import com.norvivo.icx.msgpacker.Wrp_Msg_Type;

import com.norvivo.icx.msgpacker.WrpMessagePacker;
import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import com.norvivo.icx.msgpacker.wrpmsg.data.Headers;
import com.norvivo.icx.msgpacker.wrpmsg.data.MoneyTraceSpan;
import com.norvivo.icx.msgpacker.wrpmsg.data.Partners;

/**
 * Request/response message (type 3): a request from the server and the reply that answers it.
 */
public class WrpReqMsg extends WrpBaseMsg {
    public String source;
    public String dest;
    public String transactionUuid;
    public String contentType;
    public String accept;
    public Partners partnerIds;
    public Headers headers;
    public Data[] metadata;
    public boolean includeSpans;
    public MoneyTraceSpan[] spans;
    public byte[] payload;
    public int payloadSize;

    public WrpReqMsg() {
        // Request message type
        msgType = Wrp_Msg_Type.WRP_MSG_TYPE__REQ;
    }

    @Override
    public String toString() {
        return WrpMessagePacker.packWrpMessage(this);
    }
}
