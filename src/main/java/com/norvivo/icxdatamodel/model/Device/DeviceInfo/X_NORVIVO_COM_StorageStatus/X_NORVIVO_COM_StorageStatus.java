package com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_StorageStatus;

import com.norvivo.icxdatamodel.DataModelExtractor;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

import com.norvivo.icxdatamodel.common.Utils;

/**
 * Handles requests for providing storage-related information of the device,
 * such as total and free storage.
 * <p>
 * This class fetches storage details from the platform's {@link CPEParameters}
 * and exposes them as JSON objects for the iCX management system.
 */
public class X_NORVIVO_COM_StorageStatus {

    private static final String TAG = "iCXMgmtAgent";
    private static final String DEVICE_INFO = "Device.DeviceInfo.";
    private static final String X_NORVIVO_COM_STORAGE_STATUS = "X_NORVIVO_COM_StorageStatus.";

    /**
     * Despite the field name, this is the shared data model object, and both storage figures come
     * from it.
     */
    private final CPEParameters storage;

    public X_NORVIVO_COM_StorageStatus() {
        Logger.log(TAG, "Inside X_NORVIVO_COM_StorageStatus Constructor");
        storage = DataModelExtractor.getDataModel();
    }

    /**
     * Get the free storage available.
     *
     * @return A {@link JSONObject} containing the StorageFree.
     * @throws JSONException If building the JSONObject fails.
     */
    public JSONObject getStorageFree() throws JSONException {
        Logger.log(TAG, "Inside getStorageFree()");
        String key = DEVICE_INFO + X_NORVIVO_COM_STORAGE_STATUS + "StorageFree";
        // The number is sent as its decimal string, e.g. 1048576 becomes "1048576". No unit is
        // attached to the value.
        return Utils.packJSONObject(key, String.valueOf(storage.getFreeStorageKb()));
    }

    /**
     * Build a JSONArray containing Total and Free storage details.
     *
     * @return A {@link JSONArray} with storage parameters.
     * @throws JSONException If building JSON fails.
     */
    public JSONArray getStorageStatusArray() throws JSONException {
        Logger.log(TAG, "Inside getStorageStatusArray() under StorageStatus Class");
        JSONArray storageStatusArray = new JSONArray();
        // Total comes before free. Consumers reading this array by position depend on that order.
        storageStatusArray.put(getStorageTotal());
        storageStatusArray.put(getStorageFree());
        return storageStatusArray;
    }

    /**
     * Get the total storage available on the device.
     *
     * @return A {@link JSONObject} containing the StorageTotal.
     * @throws JSONException If building the JSONObject fails.
     */
    public JSONObject getStorageTotal() throws JSONException {
        Logger.log(TAG, "Inside getStorageTotal()");
        String key = DEVICE_INFO + X_NORVIVO_COM_STORAGE_STATUS + "StorageTotal";
        return Utils.packJSONObject(key, String.valueOf(storage.getTotalStorageKb()));
    }

    /**
     * Get the combined storage status including total and free storage values.
     *
     * @return A {@link JSONObject} with storage status parameters.
     * @throws JSONException If building JSON fails.
     */
    public JSONObject getX_NORVIVO_COM_StorageStatus() throws JSONException {
        Logger.log(TAG, "Inside getX_NORVIVO_COM_StorageStatus() under X_NORVIVO_COM_StorageStatus Class");
        String key = DEVICE_INFO + X_NORVIVO_COM_STORAGE_STATUS;
        // Each child already carries its full key, e.g.
        // "Device.DeviceInfo.X_NORVIVO_COM_StorageStatus.StorageTotal", nested under the dotted
        // parent key.
        return Utils.packJSONObject(key, getStorageStatusArray());
    }
}
