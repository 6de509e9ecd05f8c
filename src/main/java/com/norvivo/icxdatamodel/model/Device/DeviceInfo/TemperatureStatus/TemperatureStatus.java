/*
 * Reports CPU temperature from the CPEParameters device API under
 * Device.DeviceInfo.TemperatureStatus. The prefixed getter queries the API on each call and
 * substitutes an empty string for null. The array method lists that single entry, and
 * getTemperatureStatus wraps the array under the object path.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.TemperatureStatus;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

public class TemperatureStatus {
    private final CPEParameters deviceApi;

    public TemperatureStatus() {
        Logger.debug("iCXMgmtAgent", "Inside TemperatureStatus Constructor");
        this.deviceApi = DataModelExtractor.getDataModel();
    }

    public JSONObject getTemperatureStatus() throws JSONException {
        Logger.debug("iCXMgmtAgent","Inside getTemperatureStatus()");
        return Utils.packJSONObject("Device.DeviceInfo.TemperatureStatus.", getTemperatureStatusArray());
    }

    public JSONArray getTemperatureStatusArray() throws JSONException {
        Logger.debug("iCXMgmtAgent","Inside getTemperatureStatusArray()");
        JSONArray temperatureStatusResponseArray = new JSONArray();

        // The only entry in the object; a parameter not added here is absent from the full
        // response.
        temperatureStatusResponseArray.put(getX_NORVIVO_COM_CPUTemperature());
        return temperatureStatusResponseArray;
    }

    public JSONObject getX_NORVIVO_COM_CPUTemperature() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getCPUTemperature()");
        String value = deviceApi.getCpuTemperature();
        return Utils.packJSONObject("Device.DeviceInfo.TemperatureStatus.X_NORVIVO_COM_CPUTemperature", value != null ? value : "");
    }
}
