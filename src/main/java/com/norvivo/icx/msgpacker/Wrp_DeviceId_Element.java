/*
 * Wraps one of four int codes, 0 to 3, that name the parts of a WRP device id. The IntDef lets
 * lint check these codes at build time only, since its retention is SOURCE.
 */
package com.norvivo.icx.msgpacker;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Wrp_DeviceId_Element {
    static final int WRP_ID_ELEMENT__SCHEME = 0;
    static final int WRP_ID_ELEMENT__ID = 1;
    static final int WRP_ID_ELEMENT__SERVICE = 2;
    static final int WRP_ID_ELEMENT__APPLICATION = 3;

    @IntDef({WRP_ID_ELEMENT__SCHEME, WRP_ID_ELEMENT__ID, WRP_ID_ELEMENT__SERVICE, WRP_ID_ELEMENT__APPLICATION})
    @Retention(RetentionPolicy.SOURCE)
    @interface Wrp_DeviceId_Element_Def {
    }

    private final int deviceId;

    /**
     * Package-private, so only this package creates one, and getValue returns the code as given.
     */
    Wrp_DeviceId_Element(int mDeviceId) {
        this.deviceId = mDeviceId;
    }

    public int getValue() {
        return deviceId;
    }
}
