/*
 * Wraps an int code for how message data is encoded: bytes 0, base64 1, string 2.
 */
package com.norvivo.icx.msgpacker;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* Msg data encoding formats within container */
public class Wrp_Format {

    public static final int WRP_BYTES = 0;
    public static final int WRP_BASE64 = 1;
    public static final int WRP_STRING = 2;

    /**
     * SOURCE retention means this annotation serves lint checks only and is gone at run time.
     */
    @IntDef({WRP_BYTES, WRP_BASE64, WRP_STRING})
    @Retention(RetentionPolicy.SOURCE)
    @interface Wrp_Format_Def {
    }

    private final int wrpFormatType;

    Wrp_Format(int wrpFormatType) {
        this.wrpFormatType = wrpFormatType;
    }

    public int getValue() {
        return wrpFormatType;
    }

}
