/*
 * Reads, writes and removes strings in one private preference file. Every call opens the file
 * again through the given Context. The singleton holds no state of its own, so any Context of the
 * app reaches the same file.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the agent's preference file (the one that also holds PSEUDO_ID); commit writes
 * synchronously.
 */
public class SharedPrefsHelper {

    /**
     * The instance only provides shared access; all data lives in the preference file.
     */
    private static SharedPrefsHelper instance;

    private SharedPrefsHelper() {
    }

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", Context.MODE_PRIVATE);
    }

    public void save(Context context, String key, String value) {
        // commit blocks until the value is written. The boolean it returns is not checked, so a
        // failed write is not reported.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key is not stored.
     */
    public String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
