/*
 * Holds the fields of an event message, and the constructor tags it as the EVENT type. toString
 * prints a brace block of routing, headers, content type, metadata and payload size, leaving out
 * the payload bytes.
 */
package com.norvivo.icx.msgpacker.wrpmsg;

import com.norvivo.icx.msgpacker.Wrp_Msg_Type;

import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import com.norvivo.icx.msgpacker.wrpmsg.data.Headers;
import com.norvivo.icx.msgpacker.wrpmsg.data.Partners;

import java.util.Locale;

public class WrpEventMsg extends WrpBaseMsg{
    public String source;
    public String dest;
    public Partners partnerIds;
    public Headers headers;
    public String contentType;
    public Data[] metadata;
    public int payloadSize;
    public byte[] payload;

    public WrpEventMsg() {
        // Event message type
        msgType = Wrp_Msg_Type.WRP_MSG_TYPE__EVENT;
    }

    @Override
    public String toString() {
        // Partner and header objects are checked for null first, so a missing one prints as empty
        // text instead of failing.
        return String.format(Locale.US, "wrp_event_msg {\n" +
                        "    .source           = %s\n" +
                        "    .dest             = %s\n" +
                        "    .partner_ids      = %s\n" +
                        "    .headers          = %s\n" +
                        "    .content_type     = %s\n" +
                        "    .metadata         = %s\n" +
                        "    .payload_size     = %d\n" +
                        "}\n", source, dest, (partnerIds != null
                        ? partnerIds.toString()
                        : ""), (headers != null ? headers.toString() : ""), contentType,
                getMetaDataString(), payloadSize);
    }

    /**
     * Quotes metadata the same way as the CRUD message. Null metadata gives empty text; otherwise
     * entries are joined by a comma and a space inside single quotes, so one entry A gives 'A'.
     */
    private String getMetaDataString() {
        if (metadata == null) {
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder("'");
            String separator = "";
            for (Data data : metadata) {
                stringBuilder.append(separator);
                stringBuilder.append(data.toString());
                separator = ", ";
            }
            return stringBuilder.append("'").toString();
        }
    }

}
