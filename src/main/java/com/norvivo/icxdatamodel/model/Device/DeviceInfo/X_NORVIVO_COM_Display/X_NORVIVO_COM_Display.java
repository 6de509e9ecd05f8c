/*
 * Reports display and TV attributes from the CPEParameters device API under
 * Device.DeviceInfo.X_NORVIVO_COM_Display. The resolution is read once in the constructor and
 * shared by the Resolution and ConnectionType getters, while every other getter queries the API on
 * each call. getDisplayArray gathers all seven parameters in a fixed order, and
 * getX_NORVIVO_COM_Display wraps them under the object path. Null readings become empty strings,
 * and the HDCP flag becomes Yes or No.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_Display;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

public class X_NORVIVO_COM_Display {
    /**
     * Snapshot taken at construction, so this object never sees a later resolution change; a fresh
     * instance is needed for a current value.
     */
    private final String resolution;
    private final CPEParameters deviceApi;

    public X_NORVIVO_COM_Display() {
        Logger.debug("iCXMgmtAgent", "Inside Constructor Device.DeviceInfo.X_NORVIVO_COM_Display.");
        this.deviceApi = DataModelExtractor.getDataModel();
        this.resolution = deviceApi.getDisplayResolution();
    }


    /**
     * Entries are emitted in this order, from ConnectionType through HDCPAuthenticationStatus; a
     * new display parameter must be added here to appear in the full object.
     */
    private JSONArray getDisplayArray() throws JSONException {
        JSONArray displayJSONArray = new JSONArray();

        displayJSONArray.put(getConnectionType());
        displayJSONArray.put(getResolution());
        displayJSONArray.put(getVideoResolution());
        displayJSONArray.put(getMaxResolution());
        displayJSONArray.put(getTVBrand());
        displayJSONArray.put(getTVManufacturer());
        displayJSONArray.put(getHDCPAuthenticationStatus());

        return displayJSONArray;
    }


    public JSONObject getConnectionType() throws JSONException {
        Logger.debug("iCXMgmtAgent", "inside getConnectionType");
        // Derived, not queried: any non-null resolution, even an empty one, reports HDMI, and a
        // null resolution reports an empty string.
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.ConnectionType", resolution != null ? "HDMI" : "");
    }

    public JSONObject getHDCPAuthenticationStatus() throws JSONException {
        Logger.debug("iCXMgmtAgent", "inside getHDCPAuthenticationStatus");
        // The boolean is mapped to the strings Yes and No, not true or false.
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.HDCPAuthenticationStatus", deviceApi.isHdcpAuthenticated() ? "Yes" : "No");
    }

    public JSONObject getMaxResolution() throws JSONException {
        Logger.debug("iCXMgmtAgent", "inside getMaxResolution");
        String value = deviceApi.getTvMaxResolution();
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.MaxResolution", value != null ? value : "");
    }

    public JSONObject getResolution() throws JSONException {
        Logger.debug("iCXMgmtAgent", "inside getResolution");
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.Resolution", resolution != null ? resolution : "");
    }

    public JSONObject getTVBrand() throws JSONException {
        Logger.debug("iCXMgmtAgent", "inside getTVBrand");
        String value = deviceApi.getTvBrand();
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.TVBrand", value != null ? value : "");
    }

    public JSONObject getTVManufacturer() throws JSONException {
        Logger.debug("iCXMgmtAgent", "inside getTVManufacturer");
        String value = deviceApi.getTvManufacturer();
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.TVManufacturer", value != null ? value : "");
    }

    public JSONObject getVideoResolution() throws JSONException {
        Logger.debug("iCXMgmtAgent", "inside getVideoResolution");
        String value = deviceApi.getVideoResolution();
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.VideoResolution", value != null ? value : "");
    }

    public JSONObject getX_NORVIVO_COM_Display() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getX_NORVIVO_COM_Display()");
        return Utils.packJSONObject("Device.DeviceInfo.X_NORVIVO_COM_Display.", getDisplayArray());
    }


}
