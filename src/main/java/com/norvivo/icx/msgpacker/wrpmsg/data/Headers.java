/*
 * Holds header strings with a separate count; toString quotes the first count entries joined by
 * comma and space, so count must not exceed the array length.
 */
package com.norvivo.icx.msgpacker.wrpmsg.data;

public class Headers {
    public int count;
    public String[] header;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("'");
        String separator = "";
        for (int i = 0; i < count; ++i) {
            stringBuilder.append(separator);
            stringBuilder.append(header[i]);
            separator = ", ";
        }
        return stringBuilder.append("'").toString();
    }
}
