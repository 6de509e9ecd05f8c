/*
 * Reports total and free memory from the CPEParameters device API as
 * Device.DeviceInfo.MemoryStatus parameters. Each getter queries the API on every call and
 * converts the result with String.valueOf. getMemoryStatusArray collects both entries, and
 * getMemoryStatus wraps that array under the object path.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.MemoryStatus;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

public class MemoryStatus {

    private final CPEParameters deviceApi;

    public MemoryStatus() {
        Logger.debug("iCXMgmtAgent", "Inside MemoryStatus Constructor");
        this.deviceApi = DataModelExtractor.getDataModel();
    }

    public JSONObject getFree() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getFree()");
        // Read live on each call, so Total and Free in one array come from two separate queries
        // and may not describe the same instant.
        String free = String.valueOf(deviceApi.getAvailableMemory());
        return Utils.packJSONObject("Device.DeviceInfo.MemoryStatus.Free", free);
    }

    public JSONObject getMemoryStatus() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getMemoryStatus() under MemoryStatus Class");
        return Utils.packJSONObject("Device.DeviceInfo.MemoryStatus.", getMemoryStatusArray());
    }

    public JSONArray getMemoryStatusArray() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getMemoryStatus() under MemoryStatus Class");

        JSONArray memoryStatusResponseArray = new JSONArray();

        // Entries are added Total first, then Free.
        memoryStatusResponseArray.put(getTotal());
        memoryStatusResponseArray.put(getFree());

        return memoryStatusResponseArray;
    }

    public JSONObject getTotal() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getTotal()");
        String total = String.valueOf(deviceApi.getTotalMemory());
        return Utils.packJSONObject("Device.DeviceInfo.MemoryStatus.Total", total);
    }
}
