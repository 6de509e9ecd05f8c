/*
 * Plain holder for the fields of one WRP message, seen only inside this package. Every field
 * starts at zero, false or null, except msgType.
 */
package com.norvivo.icx.msgpacker;

import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import com.norvivo.icx.msgpacker.wrpmsg.data.Headers;
import com.norvivo.icx.msgpacker.wrpmsg.data.MoneyTraceSpan;
import com.norvivo.icx.msgpacker.wrpmsg.data.Partners;

/* Wrp Message structure */
class WrpMessage {
    /**
     * Starts at 200, the value of Wrp_Msg_Type.WRP_MSG_TYPE__UNKNOWN, until a real type is set.
     */
    int msgType = 200;
    int statusValue = 0;
    String source = null;
    String dest = null;
    String transactionUuid = null;

    Partners partnerIds = null;
    Headers headers = null;
    byte[] payload = null;
    int payloadSize = 0;

    boolean includeSpans = false;
    MoneyTraceSpan[] spans = null;

    Data[] metadata = null;
    int status = 0;
    int rdr = 0;
    String path = null;
    String serviceName = null;
    String url = null;
    String contentType = null;
    String accept = null;

}
