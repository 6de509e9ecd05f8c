/*
 * Manages the device's list of blocked apps: it reads the list from shared-preference storage,
 * exposes it as Device.X_NORVIVO_COM_BlockedApps parameters, and changes it through block,
 * unblock, delete and reset requests. The constructor loads the list once into blockedApps. Every
 * change calls BlockAppsMgr to disable or enable the app on the device, then writes the whole list
 * back through saveBlockedApps. Batch requests go through setBlockAppsList, which passes each
 * entry to addItem or setUnblock via processBlockEntry and collects a status for each entry.
 * Callers address entries by 1-based position; the code uses 0-based list indexes internally.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_BlockedApps;

import android.content.Context;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import com.norvivo.icxdatamodel.action.BlockAppsMgr;
import com.norvivo.icxdatamodel.action.BlockedApp;

import app.cpe.device.CPEParameters;

import com.norvivo.icxdatamodel.utils.SharedData;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X_NORVIVO_COM_BlockedApps {
    private final Context context;
    private final SharedPreferenceHelper store;
    /**
     * findEntry and addItem treat an entry with an empty version as covering every version of its
     * package.
     */
    private List<BlockedApp> blockedApps;

    public X_NORVIVO_COM_BlockedApps() {
        context = DataModelExtractor.getContext();
        store = SharedPreferenceHelper.getInstance();
        // Loaded only here, so the instance works on the stored list as it was at construction and
        // never rereads it.
        loadBlockedApps();
    }

    /**
     * Returns the first stored entry with the same package, ignoring case, whose version is empty
     * or equal to the request's. For example, stored ("a.b", "") matches a request for ("a.b",
     * "2.0"), but stored ("a.b", "1.0") does not.
     */
    private BlockedApp findEntry(BlockedApp app) {
        for (BlockedApp candidate : blockedApps) {
            if (candidate.getPackage().equalsIgnoreCase(app.getPackage())) {
                if (candidate.getVersion().isEmpty() || candidate.getVersion().equalsIgnoreCase(app.getVersion())) {
                    return candidate;
                }
            }
        }
        return null;
    }

    // The returned code only changes on failure, so an earlier failed entry keeps the overall result failed
    private int processBlockEntry(JSONArray response, JSONArray jsonArray, int statusCode, int index) throws JSONException {
        JSONObject jsonObject = jsonArray.getJSONObject(index);
        String message;
        int entryStatus = 400;
        // A missing, null or empty Action records status 400 without calling addItem or
        // setUnblock.
        if (!jsonObject.isNull("Action") && !jsonObject.getString("Action").isEmpty()) {
            try {
                if (jsonObject.getString("Action").equalsIgnoreCase("BLOCK")) {
                    message = addItem(String.valueOf(jsonObject));
                } else if (jsonObject.getString("Action").equalsIgnoreCase("UNBLOCK")) {
                    message = setUnblock(String.valueOf(jsonObject));
                } else {
                    // An unknown Action returns early, with 400 as both the entry status and the
                    // returned code.
                    message = "Invalid Action";
                    statusCode = 400;
                    jsonObject.remove("Reason");
                    jsonObject.put("Status", statusCode);
                    jsonObject.put("Message", message);
                    response.put(jsonObject);
                    return statusCode;
                }
                entryStatus = 200;
            } catch (Exception ex) {
                Log.e("iCXMgmtAgent", "setBlockAppsList: ", ex);
                message = ex.getMessage();
                // The failure code becomes both the entry's Status and the running code for the
                // batch.
                statusCode = errorCode(ex);
                entryStatus = statusCode;
            }
        } else {
            message = "No Action provided ";
            statusCode = 400;
        }

        // Reason is stripped from every echoed entry; the rest of the request object is returned
        // with Status and Message added.
        jsonObject.remove("Reason");
        jsonObject.put("Status", entryStatus);
        jsonObject.put("Message", message);
        response.put(jsonObject);
        return statusCode;
    }

    /**
     * Adds Package, Reason and Version keys numbered position + 1. A null list slot adds nothing
     * but does not shift the numbering of later entries.
     */
    private JSONArray appendBlockedApp(int position, JSONArray jsonArray)
            throws JSONException {
        Logger.info("iCXMgmtAgent", "Inside getBlockedApps(int i)");
        BlockedApp blockedApp = blockedApps.get(position);
        if (blockedApp != null) {
            String count = String.valueOf(position + 1);
            jsonArray.put(Utils.packJSONObject("Device.X_NORVIVO_COM_BlockedApps." + count + ".Package", blockedApp.getPackage()));
            jsonArray.put(Utils.packJSONObject("Device.X_NORVIVO_COM_BlockedApps." + count + ".Reason", blockedApp.getReason()));
            jsonArray.put(Utils.packJSONObject("Device.X_NORVIVO_COM_BlockedApps." + count + ".Version", blockedApp.getVersion()));
        }
        return jsonArray;
    }

    private void loadBlockedApps() {
        // Reads key BLK_APPS from the store with an unchecked cast; when nothing is stored, the
        // list starts empty.
        blockedApps = (List<BlockedApp>) this.store.getDataFromShared(context, "BLK_APPS", SharedData.BLOCKED_APPS_LIST, null);
        if (null == blockedApps) {
            blockedApps = new ArrayList<>();
            Logger.info("iCXMgmtAgent", "getBlockedAppsList: blocked list is null");
        }
    }

    /**
     * Maps a DataModelException to its own status code and any other exception to 520.
     */
    private int errorCode(Exception e) {
        return e instanceof DataModelException ? ((DataModelException) e).getStatusCode() : 520;
    }

    /**
     * Needs a case-insensitive match on both package and version, so an empty version finds only a
     * stored empty-version entry. Returns -1 when nothing matches.
     */
    private int indexOfEntry(String packageName, String version) {
        for (int i = 0; i < blockedApps.size(); ++i) {
            if (blockedApps.get(i).getPackage().equalsIgnoreCase(packageName)
                    && blockedApps.get(i).getVersion().equalsIgnoreCase(version)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject parseValidPackage(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        if (json.has("Package") && json.getString("Package") != null && !json.getString("Package").isEmpty()) {
            Logger.info("iCXMgmtAgent", "validateJsonData: " + json);
            return json;
        }
        return null;
    }

    /**
     * True only when ResetAll is present and equals "true", ignoring case; data that is not a JSON
     * object throws JSONException.
     */
    private boolean isResetAll(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        return json.has("ResetAll") && json.getString("ResetAll") != null &&
                !json.getString("ResetAll").isEmpty() &&
                json.getString("ResetAll").equalsIgnoreCase("true");
    }

    /**
     * Walks backwards so that removing an element does not skip the one after it. It removes every
     * version of the package and does not save.
     */
    private void removeByPackage(BlockedApp app) {
        for (int i = blockedApps.size() - 1; i >= 0; i--) {
            if (blockedApps.get(i).getPackage().equalsIgnoreCase(app.getPackage()))
                blockedApps.remove(i);
        }
    }

    /**
     * An index of -1 means no match and leaves both the list and storage untouched.
     */
    private void removeAt(int index) {
        if (index != -1) {
            this.blockedApps.remove(index);
            saveBlockedApps();
        }
    }

    private void saveBlockedApps() {
        this.store.setDataInShared(this.context, "BLK_APPS", this.blockedApps);
    }

    /**
     * enableApp runs first, so if it throws, the list and storage stay unchanged. Without a
     * matching index, an empty version removes every entry for the package, while a specific
     * version with no exact match changes nothing but still saves.
     */
    private void removeBlockedApp(int index, String packageName, String version) throws Exception {
        BlockAppsMgr.getInstance().enableApp(context, packageName, version);
        if (index != -1) {
            removeAt(index);
        } else {
            if (version.isEmpty()) {
                for (int i = blockedApps.size() - 1; i >= 0; i--) {
                    if (blockedApps.get(i).getPackage().equalsIgnoreCase(packageName))
                        blockedApps.remove(i);
                }
            }
            saveBlockedApps();
        }
    }

    /**
     * Requires non-empty Reason and Package and rejects the running app's own package name, so
     * this app cannot block itself.
     */
    private boolean isValidEntry(JSONObject json) throws JSONException {
        return json.has("Reason") && json.has("Package") && json.getString("Reason") != null &&
                !json.getString("Reason").isEmpty() && json.getString("Package") != null
                && !json.getString("Package").isEmpty() &&
                !json.getString("Package").equalsIgnoreCase(context.getPackageName());
    }

    public String addItem(String obj) throws Exception {
        Logger.info("iCXMgmtAgent", "inside addItem() ");
        JSONObject jsonObject = new JSONObject(obj);
        if (!isValidEntry(jsonObject)) {
            Log.e("iCXMgmtAgent", "Invalid parameters: " + jsonObject);
            throw new DataModelException(400, "Invalid Parameters");
        }
        BlockedApp base = new BlockedApp(jsonObject.getString("Package"), jsonObject.getString("Reason"));
        // The version is trimmed and set only when it is non-blank; otherwise setVersion is never
        // called.
        if (jsonObject.has("Version") && jsonObject.getString("Version") != null &&
                !jsonObject.getString("Version").trim().isEmpty()) {
            base.setVersion(jsonObject.getString("Version").trim());
        }
        // When a stored entry already covers this request, the app is disabled again using the
        // stored entry and the list is left unchanged.
        BlockedApp tmp = findEntry(base);
        if (tmp != null) {
            BlockAppsMgr.getInstance().disableApp(this.context, tmp, false);
            return "Added item";
        }
        List<String> frameworkBlocked = BlockAppsMgr.getInstance().disableApp(this.context, base, false);
        // A version-less block supersedes any stored versions of the package, so those entries are
        // dropped before the new one is added; for example, stored a.b 1.0 and a.b 2.0 become one
        // a.b entry with an empty version.
        if (base.getVersion().isEmpty()) {
            removeByPackage(base);
        }
        blockedApps.add(base);
        saveBlockedApps();
        // An empty result from disableApp still keeps the entry stored and changes only the
        // message.
        if (!frameworkBlocked.isEmpty()) {
            return "Added item";
        }
        return "Added item, but app not installed on device.";
    }

    public String deleteItem(String obj) throws Exception {
        Logger.info("iCXMgmtAgent", "inside deleteItem() ");
        // Takes a 1-based position, so "1" removes list index 0; non-numeric input throws
        // NumberFormatException from parseInt.
        int index = Integer.parseInt(obj) - 1;
        if (index < 0 || index >= blockedApps.size() || blockedApps.get(index) == null) {
            Log.e("iCXMgmtAgent", "Invalid Parameters");
            throw new DataModelException(400, "Invalid Parameters");
        }
        BlockedApp blocked = blockedApps.get(index);
        removeBlockedApp(index, blocked.getPackage(), blocked.getVersion());
        return "Deleted item at " + obj;
    }

    public JSONObject getNumberOfEntries() throws JSONException {
        Logger.info("iCXMgmtAgent", "Inside getNumberOfEntries()");
        int size = (blockedApps == null) ? 0: blockedApps.size();
        return Utils.packJSONObject("Device.X_NORVIVO_COM_BlockedApps.NumberOfEntries",
                String.valueOf(size));
    }

    public JSONObject getX_NORVIVO_COM_BlockedApps() throws JSONException {
        Logger.info("iCXMgmtAgent", "Inside getX_NORVIVO_COM_BlockedApps()");
        return Utils.packJSONObject("Device.X_NORVIVO_COM_BlockedApps.", getX_NORVIVO_COM_BlockedAppsAsArray());
    }

    public JSONObject getX_NORVIVO_COM_BlockedApps(String i) throws DataModelException, JSONException {
        Logger.info("iCXMgmtAgent", "Inside getX_NORVIVO_COM_BlockedApps(String i)");
        // The 1-based index must lie between 1 and size; a non-numeric value throws
        // NumberFormatException from parseInt instead of the 400 error.
        if (i == null || i.isEmpty() || Integer.parseInt(i) <= 0
                || Integer.parseInt(i) > blockedApps.size()) {
            throw new DataModelException(400, "Invalid Parameter");
        }
        JSONArray jsonArray = new JSONArray();
        return Utils.packJSONObject("Device.X_NORVIVO_COM_BlockedApps." + i,
                appendBlockedApp(Integer.parseInt(i) - 1, jsonArray));
    }

    public JSONObject getX_NORVIVO_COM_BlockedApps(String i, String parameter) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, JSONException, DataModelException {
        Logger.info("iCXMgmtAgent", "Inside getX_NORVIVO_COM_BlockedApps(String i, String parameter)");
        if (i == null || parameter == null || i.isEmpty() || parameter.isEmpty()
                || Integer.parseInt(i) <= 0 || Integer.parseInt(i) > blockedApps.size()) {
            throw new DataModelException(400, "Invalid Parameter");
        } else {
            int index = Integer.parseInt(i);
            // Resolves the getter reflectively as "get" + parameter, so "Reason" calls getReason;
            // an unknown name throws NoSuchMethodException.
            String methodName = "get" + parameter;
            BlockedApp app = blockedApps.get(index - 1);
            if (app != null) {
                Method getter = app.getClass().getDeclaredMethod(methodName);
                Object value = getter.invoke(app);
                return Utils.packJSONObject("Device.X_NORVIVO_COM_BlockedApps." + index + "." + parameter,
                        value);
            }
            throw new DataModelException(400, "Invalid Parameter");
        }
    }

    public JSONArray getX_NORVIVO_COM_BlockedAppsAsArray()
            throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // The count comes first, then three entries for each stored app.
        jsonArray.put(getNumberOfEntries());
        if (blockedApps != null) {
            for (int i = 0; i < blockedApps.size(); i++) {
                appendBlockedApp(i, jsonArray);
            }
        }
        return jsonArray;
    }

    public String setBlockAppsList(String data) throws DataModelException, JSONException {
        Logger.info("iCXMgmtAgent", "setBlockAppsList: data: " + data);
        Utils.validateType(data, String.class);
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArray2 = new JSONArray(data);
        // An empty batch is rejected outright; otherwise every entry is processed, even after one
        // fails.
        if (jsonArray2.length() == 0) {
            throw new DataModelException(400, "Invalid Parameters");
        }
        int ret = 200;
        for (int i = 0; i < jsonArray2.length(); i++) {
            ret = processBlockEntry(jsonArray, jsonArray2, ret, i);
        }
        // Any failure turns the whole batch into a 520 whose message is the full per-entry
        // response, so callers still see which entries succeeded. For example, one successful
        // BLOCK plus one unknown Action yields statuses 200 and 400 inside a 520.
        if (ret != 200) {
            throw new DataModelException(520, jsonArray.toString());
        }
        return jsonArray.toString();
    }

    public String setResetBlockedApps(String data) throws JSONException, DataModelException {
        boolean status = true;
        // ResetAll unblocks every launchable package from the data source by package alone,
        // continues past failures and reports them together at the end.
        if (data != null && !data.isEmpty() && isResetAll(data)) {
            CPEParameters dataSource = DataModelExtractor.getDataModel();
            List<String> packages = dataSource.getLaunchablePackages();
            for (int idx = 0; idx < packages.size(); idx++) {
                JSONObject json = new JSONObject();
                json.put("Package", packages.get(idx));
                try {
                    Logger.info("iCXMgmtAgent", "unblockStatus: " + this.setUnblock(String.valueOf(json)));
                } catch (Exception e) {
                    Log.e("iCXMgmtAgent", "setResetBlockedApps: " + e.getMessage());
                    status = false;
                }
            }
        } else {
            // Otherwise, entries are deleted one at a time from the front until the list is empty or one fails.
            while (!blockedApps.isEmpty()) {
                try {
                    Logger.info("iCXMgmtAgent", "setClearBlockedApps: deleteStatus: " + this.deleteItem("1"));
                } catch (Exception e) {
                    Log.e("iCXMgmtAgent", "setResetBlockedApps: " + e.getMessage());
                    status = false;
                    // Stopping here is required: a failed deleteItem leaves that entry at the
                    // front, so retrying "1" would loop forever.
                    break;
                }
            }
        }
        if (!status) {
            throw new DataModelException(520, "Failed to unblock some apps");
        }
        return "Success";
    }

    public String setUnblock(String data) throws Exception {
        Logger.info("iCXMgmtAgent", "setUnblock: data:" + data);
        String packageName, version;
        JSONObject json = parseValidPackage(data);
        if (json == null) {
            throw new DataModelException(400, "Invalid Parameters");
        }
        packageName = json.getString("Package");
        version = "";
        if (json.has("Version") && json.getString("Version") != null &&
                !json.getString("Version").trim().isEmpty()) {
            version = json.getString("Version").trim();
        }
        // A versioned unblock is refused with 520 when getExistingModel returns a stored entry for
        // the package under an empty version.
        if (!version.isEmpty() && BlockAppsMgr.getInstance().getExistingModel(blockedApps, packageName, "") != null) {
            throw new DataModelException(520, "Cannot unblock this version as app is blocked irrespective of version");
        }
        // indexOfEntry gives -1 unless both package and version match; with an empty version,
        // removeBlockedApp then clears every entry for the package.
        removeBlockedApp(indexOfEntry(packageName, version), packageName, version);
        return "Successfully unblocked package";
    }
}
