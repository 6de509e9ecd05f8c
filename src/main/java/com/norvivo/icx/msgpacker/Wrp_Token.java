/*
 * Wraps an int that marks a token as a message source, 0, or a destination, 1.
 */
package com.norvivo.icx.msgpacker;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* Token types in WRP messages */
public class Wrp_Token {

    public static final int SOURCE = 0;
    public static final int DEST = 1;

    @IntDef({SOURCE, DEST})
    @Retention(RetentionPolicy.SOURCE)
    @interface Wrp_Token_Def {
    }

    private final int wrpToken;

    /**
     * Package-private, and the value is stored as given for getValue.
     */
    Wrp_Token(int wrpToken) {
        this.wrpToken = wrpToken;
    }

    public int getValue() {
        return wrpToken;
    }
}
