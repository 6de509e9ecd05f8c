package com.norvivo.icx.msgpacker.wrpmsg;

import java.util.Locale;

/**
 * Authorization message (type 2); MsgHandler only logs its status and sends no reply.
 */
public class WrpAuthMsg extends WrpBaseMsg {
    public int status;

    public WrpAuthMsg(){
        // Authorization message type
        msgType = 2;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "wrp_auth_msg {\n" +
                "    .status = %d\n" +
                "}\n", status);
    }
}
