/*
 * Holds the fields of a CRUD message, and the constructor tags it as the CREATE type. toString
 * prints a brace block of the fields. Null partner or header objects become empty text, and
 * metadata is joined through getMetaDataString. Spans and the payload bytes are left out; only
 * payloadSize is shown.
 */
package com.norvivo.icx.msgpacker.wrpmsg;

import com.norvivo.icx.msgpacker.Wrp_Msg_Type;

import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import com.norvivo.icx.msgpacker.wrpmsg.data.Headers;
import com.norvivo.icx.msgpacker.wrpmsg.data.MoneyTraceSpan;
import com.norvivo.icx.msgpacker.wrpmsg.data.Partners;

import java.util.Locale;

public class WrpCrudMsg extends WrpBaseMsg{
    public String transactionUuid;
    public String source;
    public String dest;
    public Partners partnerIds;
    public Headers headers;
    public String contentType;
    public String accept;
    public String path;
    public boolean includeSpans;
    public Data[] metadata;
    public MoneyTraceSpan[] spans;
    public int status;
    public int rdr;
    public int payloadSize;
    public byte[] payload;

    public WrpCrudMsg() {
        // CRUD message type
        msgType = Wrp_Msg_Type.WRP_MSG_TYPE__CREATE;
    }

    @Override
    public String toString() {
        // Null strings print as null through %s, while null partner and header objects print as
        // empty text because they are checked before their toString is called.
        return String.format(Locale.US,
                "wrp_Crud_msg {\n" +
                        "    .transaction_uuid = %s\n" +
                        "    .source           = %s\n" +
                        "    .dest             = %s\n" +
                        "    .partner_ids      = %s\n" +
                        "    .headers          = %s\n" +
                        "    .content_type     = %s\n" +
                        "    .accept           = %s\n" +
                        "    .path             = %s\n" +
                        "    .include_spans    = %s\n" +
                        "    .metadata         = %s\n" +
                        "    .status           = %d\n" +
                        "    .rdr              = %d\n" +
                        "    .payload_size     = %d\n" +
                        "}\n", transactionUuid, source, dest,
                partnerIds != null ? partnerIds.toString() : "",
                headers != null ? headers.toString() : "",
                contentType, accept, path, includeSpans ? "true" : "false", getMetaDataString(),
                status, rdr, payloadSize);
    }

    /**
     * Wraps the toString of each entry in single quotes and separates entries with a comma and a
     * space. Null metadata gives an empty string, and an empty array gives just the two quotes.
     * For two entries A and B the result is 'A, B'.
     */
    private String getMetaDataString() {
        if (metadata == null) {
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder("'");
            // Starts empty so the first entry gets no leading comma; it becomes a comma and a
            // space after the first append.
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
