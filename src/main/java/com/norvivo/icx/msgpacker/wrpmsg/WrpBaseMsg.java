/*
 * Base message holding the numeric type that subclasses set and that handlers switch on.
 */
package com.norvivo.icx.msgpacker.wrpmsg;

import java.util.Locale;

public class WrpBaseMsg {

    public int msgType;

    @Override
    public String toString() {
        return String.format(Locale.US, "Message Type: %d", msgType);
    }
}
