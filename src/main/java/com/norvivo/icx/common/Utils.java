package com.norvivo.icx.common;

import static com.norvivo.icx.common.Config.TAG;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.norvivo.icx.ICXApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * @brief Contains a set of reusable utility methods used across application
 */
public class Utils {

    private Utils() {
        //Constructor with private access
        //Prevents class from being instantiated
    }

    /**
     * Constructs destination address of device from PID
     *
     * @return String Device address based on its PID
     */
    public static String getDeviceAddress() {
        // For example, PID ABC123 gives "serial:ABC123". With no PID stored, the result is just
        // "serial:".
        return "serial:" + DPManager.getPID();
    }

    /**
     * @param context Caller's app context
     * @return Whether no location source is stored
     */
    public static boolean isLocationNotAvailable(Context context) {
        // True when the Source key is absent or holds an empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("Source", "").equals("");
    }

    /**
     * @param context Caller's app context
     * @brief Clears all default shared preferences, including location info
     */
    public static void clearLocationDetails(Context context) {
        // Clears every key in the default preferences, not only location entries. The PID lives in
        // a separate file and is kept.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /**
     * @param intent Intent object to be broadcasted
     * @brief Broadcasts an Intent
     */
    public static void sendBroadcast(Intent intent) {
        ICXApplication.getAppContext().sendBroadcast(intent);
    }

    public static void saveLogToFile(@NonNull Context context) {
        try {
            String folderName = "icxlogfiles";
            com.norvivo.icxdatamodel.common.Utils.createFolder(context, folderName);
            String dirName = context.getFilesDir().getAbsolutePath() + File.separator + folderName;
            // Rotates over 2 files of up to 10 MiB (10 485 760 bytes) each.
            FileHandler fileHandler = new FileHandler(dirName + "/icxlog", 10 * 1024 * 1024, 2);

            Formatter formatter = new Formatter() {
                // format the log records
                @Override
                public synchronized String format(LogRecord record) {
                    // Keeps only the message text, because each line already carries logcat's own
                    // formatting.
                    return record.getMessage() + System.getProperty("line.separator");
                }
            };
            fileHandler.setFormatter(formatter);

            // readLine blocks for as long as logcat runs, so reading happens on its own thread.
            // That thread ends only when the stream closes, and then closes the file handler.
            new Thread(() -> {       //to load the logs
                try {    //i.e. " *:S MyApp" -> will specify the app tag only to get logs
                    // "*:S" silences every tag, then the named tag is let through. The name must
                    // match Config.TAG.
                    Process process = Runtime.getRuntime().exec("logcat *:S iCXMgmtAgent");
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            LogRecord record = new LogRecord(Level.ALL, line);
                            fileHandler.publish(record);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: " + e.getMessage());
                } finally {
                    fileHandler.close();
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * @brief returns tenantId
     */
    public static String getTenantId() {
        // Fixed value, sent as tenantId in every DPMS request.
        return "AT";
    }
}
