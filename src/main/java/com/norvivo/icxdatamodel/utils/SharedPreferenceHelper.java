/*
 * Stores values as Gson JSON strings in one private SharedPreferences file and turns them back
 * into typed objects. setDataInShared serializes any object under a key. getDataFromShared parses
 * the string back using the SharedData kind the caller names. clearDataInShared empties the whole
 * file.
 */
package com.norvivo.icxdatamodel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvivo.icxdatamodel.action.BlockedApp;

import java.lang.reflect.Type;
import java.util.List;

public class SharedPreferenceHelper {

    private static SharedPreferenceHelper instance;

    private SharedPreferenceHelper() {
    }

    public static SharedPreferenceHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceHelper();
        }
        return instance;
    }

    public void setDataInShared(Context context, String key, Object value) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.icx.datamodel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, new Gson().toJson(value));
        // commit writes to storage before returning, while clearDataInShared uses apply, which
        // writes in the background.
        editor.commit();
    }


    /**
     * defaultValue also passes through Gson, so it must be JSON of the expected type: "[]" yields
     * an empty BlockedApp list. A string saved as abc is stored as "\"abc\"" and comes back as
     * abc. A null sharedData returns null.
     */
    public Object getDataFromShared(Context context, String key, SharedData sharedData, String defaultValue) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.icx.datamodel", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString(key, defaultValue);
        if (sharedData == SharedData.BLOCKED_APPS_LIST) {
            Type blockedAppList = new TypeToken<List<BlockedApp>>() {
            }.getType();
            return new Gson().fromJson(data,
                    blockedAppList);
        } else if (sharedData == SharedData.STRING_DATA) {
            return new Gson().fromJson(data,
                    String.class);
        }
        return null;
    }

    public void clearDataInShared(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.icx.datamodel", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
}
