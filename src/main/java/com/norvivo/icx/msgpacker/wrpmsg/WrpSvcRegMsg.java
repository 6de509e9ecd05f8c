package com.norvivo.icx.msgpacker.wrpmsg;

import com.norvivo.icx.msgpacker.Wrp_Msg_Type;

/**
 * Service registration message (type 9).
 */
public class WrpSvcRegMsg extends WrpBaseMsg {
    public String serviceName;
    public String url;

    public WrpSvcRegMsg() {
        // Service registration message type
        msgType = Wrp_Msg_Type.WRP_MSG_TYPE__SVC_REGISTRATION;
    }
}
