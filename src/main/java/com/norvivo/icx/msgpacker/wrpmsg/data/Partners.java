/*
 * Holds partner identifiers with a separate count; toString prints the first count entries quoted
 * and comma-separated, so count must not exceed the array length.
 */
package com.norvivo.icx.msgpacker.wrpmsg.data;

public class Partners {
    public int count;
    public String[] partners;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("'");
        String separator = "";
        for (int i = 0; i < count; ++i) {
            stringBuilder.append(separator);
            stringBuilder.append(partners[i]);
            separator = ", ";
        }
        return stringBuilder.append("'").toString();
    }
}
