/*
 * Holds one name-value pair; toString joins them as "name: value", printing "null" for an unset
 * part.
 */
package com.norvivo.icx.msgpacker.wrpmsg.data;

/**
 * One metadata entry: a name and its value, both packed as strings.
 */
public class Data {
    public String name;
    public String value;

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
