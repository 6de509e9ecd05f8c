/*
 * Reports CPU usage from the CPEParameters device API as the single
 * Device.DeviceInfo.ProcessStatus parameter. getCPUUsage queries the API on each call.
 * getProcessStatusJSONArray puts that one entry in an array, which getProcessStatus wraps under
 * the object path.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.ProcessStatus;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

public class ProcessStatus {
    private final CPEParameters deviceApi;

    public ProcessStatus() {
        Logger.debug("iCXMgmtAgent", "Inside ProcessStatus Constructor");
        this.deviceApi = DataModelExtractor.getDataModel();
    }

    public JSONObject getCPUUsage() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getCPUUSage()");
        String usage = deviceApi.getCpuUsage();
        // A null reading is reported as an empty string, so the parameter is still emitted with a
        // value.
        return Utils.packJSONObject("Device.DeviceInfo.ProcessStatus.CPUUsage", usage != null ? usage : "");
    }

    public JSONObject getProcessStatus() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getProcessStatus() under ProcessStatus Class");
        return Utils.packJSONObject("Device.DeviceInfo.ProcessStatus.", getProcessStatusJSONArray());
    }

    public JSONArray getProcessStatusJSONArray() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getProcessStatus() under ProcessStatus Class");

        JSONArray processStatusResponse = new JSONArray();

        // Only CPUUsage is listed here; any new ProcessStatus parameter must be added to this
        // array to appear in the full object.
        processStatusResponse.put(getCPUUsage());

        return processStatusResponse;
    }
}
