/*
 * Plain record of a named span with a start and a duration.
 */
package com.norvivo.icx.msgpacker.wrpmsg.data;

public class MoneyTraceSpan {
    public String name;
    public long start;
    public long duration;
}
