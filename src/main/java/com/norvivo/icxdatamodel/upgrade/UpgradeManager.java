/*
 * Sends an upgrade request to an external updater as a broadcast, then blocks the caller until a
 * matching acknowledgement arrives or a poll limit runs out. setUpgrade stores the request UUID,
 * clears the shared volatile result fields, sends the broadcast and waits on a polling thread.
 * setUpgradeAckStatus is called with the reply and fills those fields only when its UUID matches
 * the pending one. setUpgrade then turns the result into "Accepted" or a DataModelException.
 */
package com.norvivo.icxdatamodel.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.exception.DataModelException;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class UpgradeManager {

    private static final String TAG = "iCXMgmtAgent";

    /**
     * Single shared instance, created on first use inside the class-locked getInstance.
     */
    private static UpgradeManager upgradeManager;

    private static final String ACTION_UPGRADE_APPLICATION =
            "com.norvivo.icx.upgradeApplication";
    private static final String ACTION_UPGRADE_FIRMWARE = "com.norvivo.icx.upgradeFirmware";
    public static final String ACTION_UPGRADE_STATUS = "com.norvivo.icx.upgradeStatus";

    private static final String APPS_UPDATER_PACKAGE_NAME = "com.apps.updater";
    private static final String FIRMWARE_APP_PACKAGE_NAME = "com.firmware.update";
    /**
     * Written by setUpgradeAckStatus and read by the polling thread in setUpgrade; volatile so
     * each thread sees the other's writes without sharing a lock.
     */
    private volatile boolean mIsAccepted;
    private volatile String mReason;
    private volatile boolean isResponseObtained;
    /**
     * UUID of the pending request; acks are compared against it ignoring case, and it is reset to
     * "" when setUpgrade ends.
     */
    private volatile String mUuid = "";

    private static final String FIRMWARE_UPGRADE_RXR_CLASS =
            "com.dt.otadownloader.util.UpdateBroadcastReceiver";
    private static final String APPS_UPDATER_RXR_CLASS =
            "com.apps.updater.receivers.UpdateBroadcastReceiver";

    private UpgradeManager() {

    }

    public static synchronized UpgradeManager getInstance() {
        if (upgradeManager == null) {
            upgradeManager = new UpgradeManager();
        }
        return upgradeManager;

    }


    /**
     * Holds the instance lock, so only one upgrade waits at a time; setUpgradeAckStatus is not
     * synchronized, so it can record the reply while this call waits. For an application upgrade,
     * value must be JSON with a non-empty PackageName, or a JSONException or a 400
     * DataModelException escapes before anything is broadcast.
     */
    public synchronized String setUpgrade(Context ctx, boolean isFirmwareForUpgrade,
                         String value, String uuid) throws Exception {

        String returnVal = "";
        try {
            Logger.debug(TAG, "setUpgrade: " +
                            "isFirmware:" + isFirmwareForUpgrade + " value:" + value);
            // State is reset and the UUID stored before the broadcast, so an ack that comes back
            // quickly is already matched against this request.
            isResponseObtained = false;
            mIsAccepted = false;
            mReason = "";
            mUuid = uuid;

            Intent intent = new Intent();
            if (isFirmwareForUpgrade) {
                intent.setAction(ACTION_UPGRADE_FIRMWARE);
                intent.setComponent(new ComponentName(FIRMWARE_APP_PACKAGE_NAME,
                        FIRMWARE_UPGRADE_RXR_CLASS));
            } else {
                intent.setAction(ACTION_UPGRADE_APPLICATION);
                String packageName = getPackageNameFromValue(value);
                intent.setComponent(new ComponentName(APPS_UPDATER_PACKAGE_NAME,
                        APPS_UPDATER_RXR_CLASS));
                intent.putExtra("PackageName", packageName);
            }
            // The UUID has to be matched with the one in the response from ODM
            intent.putExtra("UUID", uuid);
            ctx.sendBroadcast(intent);
            Logger.debug(TAG, "setUpgrade: upgrade broadcast sent to ODM");

            // With the default of 6 polls at 500 ms the wait is about 3 s; a Timeout of 2 gives 4
            // polls, about 2 s.
            final int upgradeTimeoutFromValue = getUpgradeTimeoutFromValue(value);
            Thread t = new Thread(() -> {
                int count = 0;
                // Ends early once an ack sets isResponseObtained; otherwise it runs the full
                // number of polls.
                while (!isResponseObtained && count < upgradeTimeoutFromValue) {
                    Logger.debug(TAG, "setUpgrade: isFirmware:" + isFirmwareForUpgrade + " count:  " + count);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag makes each later sleep throw at once, so
                        // the remaining polls run out without waiting.
                        Thread.currentThread().interrupt();
                        Log.e(TAG, "run: " + e.getMessage());
                    }
                    count++;
                }
            });
            t.start();
            // join makes this call block until the loop ends, either through an ack or by reaching
            // the poll count.
            t.join();
            if (isResponseObtained) {
                Logger.debug(TAG, "setUpgrade: isFirmware:" + isFirmwareForUpgrade + "status is: "
                        + mIsAccepted);
                if (!mIsAccepted) {
                    // 409 Conflict carries the reason given by the updater.
                    throw new DataModelException(HttpURLConnection.HTTP_CONFLICT, "Rejected by " +
                            "ODM, Reason: " + mReason);
                } else {
                    returnVal = "Accepted";
                }
            } else {
                // 520 means no ack with this UUID arrived within the poll limit.
                throw new DataModelException(520, "No response obtained");
            }

        } finally {
            // Marking the response as obtained and clearing the UUID makes setUpgradeAckStatus
            // drop any late ack for this request, including after an exception.
            isResponseObtained = true;
            mIsAccepted = false;
            mReason = "";
            mUuid = "";
        }
        return returnVal;

    }


    /**
     * An ack counts only while a request is waiting and its UUID matches; a null uuid, a second
     * ack or an ack for another request is logged and dropped. isResponseObtained is written last,
     * so the poller already sees mIsAccepted and mReason when it stops.
     */
    public void setUpgradeAckStatus(String uuid, boolean isAccepted, String reason) {
        Logger.debug(TAG, "setUpgradeAckStatus: " + isAccepted +
                " reason: " + reason + " Uuid: " + uuid);

        if (!isResponseObtained && mUuid.equalsIgnoreCase(uuid)) {
            Logger.debug(TAG, "setUpgradeAckStatus: obtained correct response " +
                    "for UUID: " + mUuid);
            mIsAccepted = isAccepted;
            mReason = reason;
            isResponseObtained = true;
        } else {
            Logger.debug(TAG, "setUpgradeAckStatus: uuid: " + uuid +
                    " isResponseObtained" + isResponseObtained);
        }
    }


    private String getPackageNameFromValue(String value) throws Exception {
        JSONObject jsonObject = new JSONObject(value);
        String returnVal = jsonObject.getString("PackageName");
        // getString already throws on a missing key, so this check catches an empty name.
        if (returnVal == null || returnVal.isEmpty()) {
            throw new DataModelException(400, "Invalid parameters");
        }
        return returnVal;
    }

    /**
     * Timeout is doubled into 500 ms polls, so it works out in seconds: 4 → 8 polls → 4 s. Only
     * values from 1 to 4 are used. A missing or non-integer Timeout, 0 or less, and values of 5
     * or more keep the default of 6 polls.
     */
    private int getUpgradeTimeoutFromValue(String value) {
        int returnVal = 6;
        try {
            JSONObject jsonObject = new JSONObject(value);
            int timeout = jsonObject.getInt("Timeout");
            if (timeout > 0 && (timeout < 5)) {
                returnVal = timeout * 2;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getTimeoutFromValue: " + e.getMessage());
        }
        return returnVal;
    }

}
