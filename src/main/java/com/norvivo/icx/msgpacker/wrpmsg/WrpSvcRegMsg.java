package com.norvivo.icx.msgpacker.wrpmsg;

/**
 * Service registration message (type 9).
 */
public class WrpSvcRegMsg extends WrpBaseMsg {
    public String serviceName;
    public String url;

    public WrpSvcRegMsg() {
        // Service registration message type
        msgType = 9;
    }
}
