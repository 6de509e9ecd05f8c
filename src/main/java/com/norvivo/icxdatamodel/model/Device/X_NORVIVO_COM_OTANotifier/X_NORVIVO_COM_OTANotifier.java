/*
 * Forwards app and firmware upgrade notifications to the UpgradeManager singleton. Each method
 * checks that the parameter is a String, tags it as "App" or "Firmware", and returns the manager's
 * string reply unchanged.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_OTANotifier;

import android.content.Context;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import logging.Logger;

import upgrade.UpgradeManager;

public class X_NORVIVO_COM_OTANotifier {
    private static final String TAG = "iCXMgmtAgent";

    private final Context context;

    public X_NORVIVO_COM_OTANotifier() {
        Logger.info(TAG, "Inside constructor: X_NORVIVO_COM_OTANotifier");
        context = DataModelExtractor.getContext();
    }

    /**
     * The parameter is passed to notifyUpgrade as is, and InterruptedException from the manager
     * propagates to the caller.
     */
    public String setAppUpgrade(String param) throws DataModelException, InterruptedException {
        Utils.validateType(param, String.class);
        return UpgradeManager.getInstance().notifyUpgrade(context, "App", param);
    }

    public String setFirmwareUpgrade(String param) throws DataModelException, InterruptedException {
        Utils.validateType(param, String.class);
        return UpgradeManager.getInstance().notifyUpgrade(context, "Firmware", param);
    }

}
