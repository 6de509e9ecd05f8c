/*
 * Keeps one lazily created controller that turns log collection on and off through the
 * LogcatReader singleton. The start-up decision reads LOG_COLLECTION_STATUS through
 * SharedPreferenceHelper, while the other two methods act unconditionally.
 */
package controller;

import android.content.Context;
import android.os.Bundle;

import com.norvivo.icxdatamodel.logger.LogcatReader;
import com.norvivo.icxdatamodel.utils.SharedData;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import logging.Logger;

/**
 * Starts and stops the device log collection (icxdatamodel/logger): at the agent's start, and on
 * the SETs of Device.X_NORVIVO_COM_DeviceLog.LogSettings. Callers pass null for the options; none
 * is read.
 */
public class ServiceController {

    /**
     * The instance is created on first use under the class lock and then kept for the life of the
     * process.
     */
    private static ServiceController instance;

    private ServiceController() {
    }

    public static synchronized ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }
        return instance;
    }

    /**
     * Log collection runs from the start unless StartLogFetchProcess was set to false
     * (LOG_COLLECTION_STATUS "0"; "1" when never set, as LogSettings reads it).
     */
    public void start(Context context, Bundle options) {
        // Only the exact string "0" skips the start. For example, "1", the default "1" and any
        // other stored text all start log collection.
        if (!"0".equals(SharedPreferenceHelper.getInstance().getDataFromShared(context,
                "LOG_COLLECTION_STATUS", SharedData.STRING_DATA, "1"))) {
            startLogService(context, options);
        }
    }

    /**
     * (Re)starts logcat reading with the stored priority and size.
     */
    public String startLogService(Context context, Bundle options) {
        Logger.debug("iCXMgmtAgent", "startLogService");
        // Returns whatever initLogcatReader returns, unchanged. start drops this value; other
        // callers can read it.
        return LogcatReader.getInstance().initLogcatReader(context);
    }

    public void stopLogService() {
        Logger.debug("iCXMgmtAgent", "stopLogService");
        LogcatReader.getInstance().stopLogcatReader();
    }
}
