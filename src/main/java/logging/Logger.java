/*
 * Gates all debug, info and verbose output on one static flag. The flag starts off, so nothing
 * prints until setLoggingEnabled(true) runs. log is an alias for debug. Both overloads of
 * setLoggingEnabled set the same flag.
 */
package logging;

import android.content.Context;
import android.util.Log;

/**
 * The app's one logger: writes through android.util.Log while logging is switched on, which the
 * IS_LOG_ENABLED setting and the com.icx.logging broadcast decide.
 */
public final class Logger {

    /**
     * The field is volatile so that a switch made on one thread is seen by logging calls on every
     * other thread.
     */
    private static volatile boolean loggingEnabled;

    private Logger() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setLoggingEnabled(boolean enabled, Context context) {
        setLoggingEnabled(enabled);
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void verbose(String tag, String message) {
        if (loggingEnabled) {
            // String.valueOf makes a null message print as "null" instead of failing inside Log.
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        if (loggingEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }
}
