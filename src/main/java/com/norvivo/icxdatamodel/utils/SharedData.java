/*
 * Selects how SharedPreferenceHelper turns a stored JSON string back into an object.
 */
package com.norvivo.icxdatamodel.utils;

public enum SharedData {
    BLOCKED_APPS_LIST,
    STRING_DATA
}
