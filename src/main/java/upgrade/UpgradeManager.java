/*
 * Sends upgrade requests as broadcasts and blocks the caller until a matching acknowledgement
 * arrives or a poll limit runs out. notifyUpgrade and setUpgrade reset the shared volatile fields
 * and broadcast an Intent carrying a request UUID. They then call awaitResponse, which runs a 500
 * ms poll loop on a worker thread and joins it. setUpgradeAckStatus, called from elsewhere,
 * records the answer only for the current UUID. The fields hold one pending request at a time, and
 * each request's finally block marks it answered and clears the UUID so late acknowledgements are
 * dropped.
 */
package upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.exception.DataModelException;

import logging.Logger;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {
    private static UpgradeManager instance;
    /**
     * Set true by a matching acknowledgement or by a request's cleanup; volatile so the poll
     * thread sees writes made on other threads.
     */
    private volatile boolean responseObtained;
    private volatile boolean upgradeAccepted;
    private volatile String rejectReason;
    /**
     * UUID of the pending request, or empty when none is pending; compared case-insensitively
     * against incoming acknowledgements.
     */
    private volatile String uuid = "";

    private UpgradeManager() {

    }

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * Throws JSONException if data is not JSON or lacks PackageName, and a 400 error for an empty
     * name.
     */
    private String parsePackageName(String data) throws JSONException, DataModelException {
        JSONObject jsonObject = new JSONObject(data);
        String packageName = jsonObject.getString("PackageName");
        if (packageName == null || packageName.isEmpty()) {
            throw new DataModelException(400, "Invalid Parameters");
        }
        return packageName;
    }

    // Returns the number of 500 ms polls, i.e. twice the timeout given in seconds
    private int parseTimeout(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int value = jsonObject.getInt("Timeout");
            // E.g. a Timeout of 5 gives 10 polls, about 5 s. A value of 0 or less, a value above
            // 9, or a missing or unparsable field falls back to 18 polls, about 9 s.
            if (value > 0 && value <= 9) {
                return value * 2;
            }
        } catch (JSONException e) {
            Log.e("iCXMgmtAgent", "getTimeoutFromValue: " + e.getMessage());
        }
        return 18;
    }

    private void pollForResponse(int timeout) {
        int count = 0;
        // Ends early once responseObtained flips; otherwise it runs timeout times, e.g. 18 polls
        // of 500 ms is about 9 s.
        while (!responseObtained && count < timeout) {
            Logger.log("iCXMgmtAgent", "getResponse: count:  " + count);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.e("iCXMgmtAgent", "run: " + e.getMessage());
            }
            count++;
        }
    }

    /**
     * Blocks the caller for the whole poll; afterwards a missing answer maps to 520, a rejection
     * to 409 with the given reason, and acceptance to the string Accepted.
     */
    private String awaitResponse(int timeout) throws InterruptedException, DataModelException {
        Thread mThread = new Thread(() -> pollForResponse(timeout));
        mThread.start();
        mThread.join();
        if (!responseObtained) {
            throw new DataModelException(520, "No response obtained");
        }
        Logger.log("iCXMgmtAgent", "getResponse: status is: " + upgradeAccepted);
        if (!upgradeAccepted) {
            throw new DataModelException(409, "Rejected by ODM, Reason: " + rejectReason);
        }
        return "Accepted";
    }


    public String notifyUpgrade(Context context, String upgradeType, String packageData) throws DataModelException, InterruptedException {
        Logger.log("iCXMgmtAgent", "notifyUpgrade data: " + packageData);
        try {
            uuid = UUID.randomUUID().toString();
            responseObtained = false;
            upgradeAccepted = false;
            rejectReason = "";
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.norvivo.icx.upgradeNotification");
            broadcastIntent.putExtra("UUID", uuid);
            broadcastIntent.putExtra("Type", upgradeType);
            broadcastIntent.putExtra("Data", packageData);
            context.sendBroadcast(broadcastIntent, "com.norvivo.icx.BROADCAST_PERMISSION");
            // Notifications always use the 18-poll default, about 9 s, rather than a value taken
            // from the data.
            return awaitResponse(18);
        } finally {
            responseObtained = true;
            upgradeAccepted = false;
            rejectReason = "";
            uuid = "";
        }
    }

    public String setUpgrade(Context context, boolean isFirmware, String data, String uuid, boolean isInstall) throws JSONException, DataModelException, InterruptedException {
        try {
            Logger.log("iCXMgmtAgent", "setUpgrade: isFirmware:" + isFirmware + " value:" + data);
            responseObtained = false;
            upgradeAccepted = false;
            rejectReason = "";
            this.uuid = uuid;
            Intent broadcastIntent = new Intent();
            if (isFirmware) {
                broadcastIntent.setAction("com.norvivo.icx.upgradeFirmware");
                broadcastIntent.setComponent(new ComponentName("com.te.mbcfirmware.update", "com.dt.otadownloader.util.UpdateBroadcastReceiver"));
            } else {
                broadcastIntent.setAction("com.norvivo.icx.upgradeApplication");
                // Only application upgrades need a package name, so invalid data fails here before
                // anything is broadcast; firmware data is read only for its timeout.
                String packageName = parsePackageName(data);
                broadcastIntent.setComponent(new ComponentName("com.te.mbcapps.updater", "com.te.mbcapps.updater.receivers.UpdateBroadcastReceiver"));
                broadcastIntent.putExtra("PackageName", packageName);
                if (isInstall) {
                    broadcastIntent.putExtra("IsInstall", true);
                }
            }
            broadcastIntent.putExtra("UUID", uuid);
            context.sendBroadcast(broadcastIntent, "com.norvivo.icx.BROADCAST_PERMISSION");
            Logger.log("iCXMgmtAgent", "setUpgrade: upgrade broadcast sent to ODM");
            // The uuid here is the caller's value, not a generated one, so the acknowledgement
            // must echo that same value.
            return awaitResponse(parseTimeout(data));
        } finally {
            responseObtained = true;
            upgradeAccepted = false;
            rejectReason = "";
            this.uuid = "";
        }
    }

    public void setUpgradeAckStatus(String responseUUID, boolean isAccepted, String reason) {
        Logger.log("iCXMgmtAgent", "setUpgradeAckStatus: " + isAccepted + " reason: " + reason + " Uuid: " + responseUUID);
        // Acknowledgements for another UUID, or arriving after the request was answered or
        // finished, are ignored, so only the first matching answer counts.
        if (responseObtained || !uuid.equalsIgnoreCase(responseUUID)) {
            Logger.log("iCXMgmtAgent", "setUpgradeAckStatus: uuid: " + responseUUID + " isResponseObtained" + responseObtained);
            return;
        }
        Logger.log("iCXMgmtAgent", "setUpgradeAckStatus: obtained correct response for UUID: " + uuid);
        upgradeAccepted = isAccepted;
        rejectReason = reason;
        // Written last so that, through the volatile write, a waiter that sees the flag also sees
        // the outcome and reason set just above.
        responseObtained = true;
    }


}
