/*
 * Holds an authorization message: the constructor tags it with the AUTH type, and toString prints
 * only the status field inside a brace block.
 */
package com.norvivo.icx.msgpacker.wrpmsg;

import com.norvivo.icx.msgpacker.Wrp_Msg_Type;

import java.util.Locale;

public class WrpAuthMsg extends WrpBaseMsg {
    public int status;

    public WrpAuthMsg(){
        // Authorization message type
        msgType = Wrp_Msg_Type.WRP_MSG_TYPE__AUTH;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "wrp_auth_msg {\n" +
                "    .status = %d\n" +
                "}\n", status);
    }
}
