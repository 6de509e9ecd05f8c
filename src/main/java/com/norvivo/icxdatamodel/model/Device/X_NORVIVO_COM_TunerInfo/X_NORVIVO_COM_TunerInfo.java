/*
 * Reads tuner values from the data model, appends a unit suffix to some of them, and wraps each
 * value under its own Device.X_NORVIVO_COM_TunerInfo path. The array method collects all twelve
 * getters in a fixed order for a whole-object read.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_TunerInfo;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

/**
 * Read-only tuner parameters taken from CPEParameters. Every getter turns null into "", so each
 * reply always carries a string value.
 */
public class X_NORVIVO_COM_TunerInfo {
    private static final String TAG = "iCXMgmtAgent";

    /**
     * Comes from DataModelExtractor.getDataModel() and backs every getter.
     */
    private final CPEParameters tunerService;

    public X_NORVIVO_COM_TunerInfo() {
        Logger.info(TAG, "Inside constructor: X_NORVIVO_COM_TunerInfo");
        tunerService = DataModelExtractor.getDataModel();
    }

    public JSONObject getCurrentlyTunedLcn() throws JSONException {
        Logger.info(TAG, "inside getCurrentlyTunedLcn");
        // Read through the content-provider key rather than a dedicated tuner getter.
        String currentTunedChanNo = tunerService.getContentProviderData("currently_tuned_lcn");
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.CurrentlyTunedLcn", currentTunedChanNo == null ? "" : currentTunedChanNo);
    }

    public JSONObject getFrequency() throws JSONException {
        Logger.info(TAG, "inside getFrequency");
        String tunerFrequency = tunerService.getTunerFrequency();
        // The unit is appended only to a non-empty value, so "474000" becomes "474000 kHz", while
        // null or "" becomes "".
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.Frequency", tunerFrequency == null || tunerFrequency.isEmpty() ? "" : tunerFrequency + " kHz");
    }

    public JSONObject getLockStatus() throws JSONException {
        Logger.info(TAG, "inside getLockStatus");
        String lockStatus = tunerService.getTunerLockStatus();
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.LockStatus", lockStatus == null ? "" : lockStatus);
    }

    public JSONObject getQAM() throws JSONException {
        Logger.info(TAG, "inside getQAM");
        String qam = tunerService.getTunerQam();
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.QAM", qam == null ? "" : qam);
    }

    public JSONObject getSatelliteConnectionStatus() throws JSONException {
        Logger.info(TAG, "inside getSatelliteConnectionStatus");
        String status = tunerService.getContentProviderData("satellite_connection_status");
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.SatelliteConnectionStatus", status == null ? "" : status);
    }

    public JSONObject getSignalQuality() throws JSONException {
        Logger.info(TAG, "inside getSignalQuality");
        String signalQuality = tunerService.getTunerSignalQuality();
        // The "%" suffix is added only when a value is present, as in the other signal getters.
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.SignalQuality", signalQuality == null || signalQuality.isEmpty() ? "" : signalQuality + " %");
    }

    public JSONObject getSignalQualityBER() throws JSONException {
        Logger.info(TAG, "inside getSignalQualityBER");
        String signalQuality = tunerService.getTunerSignalQualityBer();
        // BER is returned without a unit, unlike CNR and link margin, which get " dB".
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.SignalQualityBER", signalQuality == null || signalQuality.isEmpty() ? "" : signalQuality);
    }

    public JSONObject getSignalQualityCNR() throws JSONException {
        Logger.info(TAG, "inside getSignalQualityCNR");
        String signalQuality = tunerService.getTunerSignalQualityCnr();
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.SignalQualityCNR", signalQuality == null || signalQuality.isEmpty() ? "" : signalQuality + " dB");
    }

    public JSONObject getSignalQualityLinkMargin() throws JSONException {
        Logger.info(TAG, "inside getSignalQualityLinkMargin");
        String signalQuality = tunerService.getTunerSignalQualityLinkMargin();
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.SignalQualityLinkMargin", signalQuality == null || signalQuality.isEmpty() ? "" : signalQuality + " dB");
    }

    public JSONObject getSignalStrength() throws JSONException {
        Logger.info(TAG, "inside getSignalStrength");
        String signalStrength = tunerService.getTunerSignalStrength();
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.SignalStrength", signalStrength == null || signalStrength.isEmpty() ? "" : signalStrength + " %");
    }

    public JSONObject getSymbolRate() throws JSONException {
        Logger.info(TAG, "inside getSymbolRate");
        String symbolRate = tunerService.getTunerSymbolRate();
        // The symbol rate gets " bd", so "27500" becomes "27500 bd".
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.SymbolRate", symbolRate == null || symbolRate.isEmpty() ? "" : symbolRate + " bd");
    }

    public JSONObject getType() throws JSONException {
        Logger.info(TAG, "inside getType");
        String lockStatus = tunerService.getTunerLockStatus();
        // Derived from the lock status rather than read directly. Only the exact, case-sensitive
        // string "true" gives "Satellite tuner"; "TRUE", "false" and null all give "".
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.Type", lockStatus != null && lockStatus.equals("true") ? "Satellite tuner" : "");
    }

    public JSONObject getX_NORVIVO_COM_TunerInfo() throws Exception {
        Logger.info(TAG, "Inside getX_NORVIVO_COM_TunerInfo()");
        JSONArray x_NORVIVO_COM_TunerInfo = getX_NORVIVO_COM_TunerInfoArray();
        // The path ends with a dot and wraps the array of all parameters.
        return Utils.packJSONObject("Device.X_NORVIVO_COM_TunerInfo.", x_NORVIVO_COM_TunerInfo);
    }

    /**
     * The order below fixes the order of entries in the reply. A JSONException from any getter
     * aborts the whole array. The lock status is queried twice, once by getType and once by
     * getLockStatus.
     */
    public JSONArray getX_NORVIVO_COM_TunerInfoArray() throws Exception {
        Logger.info(TAG, "Inside getX_NORVIVO_COM_TunerInfoArray()");
        JSONArray services = new JSONArray();
        services.put(getType());
        services.put(getLockStatus());
        services.put(getFrequency());
        services.put(getQAM());
        services.put(getSymbolRate());
        services.put(getSignalQuality());
        services.put(getSignalStrength());
        services.put(getCurrentlyTunedLcn());
        services.put(getSignalQualityBER());
        services.put(getSignalQualityLinkMargin());
        services.put(getSignalQualityCNR());
        services.put(getSatelliteConnectionStatus());
        return services;
    }
}
