/*
 * Wraps an int WRP message type code, running from 2 for auth to 10 for service alive, plus 200
 * for unknown. Instances are built only inside this package, and getValue returns the code
 * unchanged.
 */
package com.norvivo.icx.msgpacker;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Wrp_Msg_Type {

    public static final int WRP_MSG_TYPE__AUTH = 2;
    public static final int WRP_MSG_TYPE__REQ = 3;
    public static final int WRP_MSG_TYPE__EVENT = 4;
    public static final int WRP_MSG_TYPE__CREATE = 5;
    public static final int WRP_MSG_TYPE__RETRIEVE = 6;
    public static final int WRP_MSG_TYPE__UPDATE = 7;
    public static final int WRP_MSG_TYPE__DELETE = 8;
    public static final int WRP_MSG_TYPE__SVC_REGISTRATION = 9;
    public static final int WRP_MSG_TYPE__SVC_ALIVE = 10;
    /**
     * 200 lies outside the run from 2 to 10 and matches the default msgType of WrpMessage.
     */
    public static final int WRP_MSG_TYPE__UNKNOWN = 200;

    /**
     * An int annotated with this lets lint flag values that are not listed, while SOURCE retention
     * leaves nothing at run time.
     */
    @IntDef({WRP_MSG_TYPE__AUTH, WRP_MSG_TYPE__REQ, WRP_MSG_TYPE__EVENT, WRP_MSG_TYPE__CREATE, WRP_MSG_TYPE__RETRIEVE, WRP_MSG_TYPE__UPDATE, WRP_MSG_TYPE__DELETE, WRP_MSG_TYPE__SVC_REGISTRATION, WRP_MSG_TYPE__UPDATE
            , WRP_MSG_TYPE__SVC_ALIVE, WRP_MSG_TYPE__UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    @interface Wrp_Msg_Type_Def {
    }

    private final int wrpMsgType;

    Wrp_Msg_Type(int mWrpMsgType) {
        wrpMsgType = mWrpMsgType;
    }

    public int getValue() {
        return wrpMsgType;
    }
}
