/*
 * Reports the device's network details as data-model parameters. Each getter reads from a
 * CPEParameters instance or its SpeedTestConfig and packs one value under its path with
 * Utils.packJSONObject. Both sources are fetched once in the constructor and reused by every
 * getter, so later calls see those same instances. Missing values become an empty string, and some
 * getters append a unit. getX_NORVIVO_COM_NetworkInfo collects ten of the getters, in a fixed
 * order, into one array under the branch path.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_NetworkInfo;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;
import app.cpe.device.SpeedTestConfig;

public class X_NORVIVO_COM_NetworkInfo {

    private final CPEParameters deviceInfo;
    private final SpeedTestConfig speedTestConfig;

    /**
     * The data model returned by DataModelExtractor is dereferenced at once, so it must already be
     * available when this object is built.
     */
    public X_NORVIVO_COM_NetworkInfo() {
        this.deviceInfo = DataModelExtractor.getDataModel();
        // The config comes from getDnsData and backs the DNS, gateway, type and WiFi MAC getters.
        this.speedTestConfig = deviceInfo.getDnsData();
    }

    public JSONObject getDNSServers() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getDNSServers()");
        JSONArray jsonArray = new JSONArray();
        List<String> hosts = speedTestConfig.getHosts();
        // A null or empty host list yields an empty array rather than an error.
        if(hosts != null && !hosts.isEmpty())
        for (int i = 0; i <= hosts.size()-1; i++) {
            jsonArray.put(hosts.get(i));
        }
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.DNSServers", jsonArray);
    }

    public JSONObject getGatewayIPAddress() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getGatewayIPAddress()");
        // The gateway value is the config's URL, passed through unchanged.
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.GatewayIPAddress",
                speedTestConfig.getUrl());
    }

    public JSONObject getIPAddress() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getIPAddress()");
        Object ipAddress = deviceInfo.getIpAddress(5);
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.IPAddress", ipAddress == null ? "" : ipAddress);
    }

    public JSONObject getNetworkStats() throws JSONException{
        JSONObject jsonObject = deviceInfo.getNetworkStats("www.google.com");
        Logger.log("iCXMgmtAgent", "getNetworkStats: " + jsonObject.toString());
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.NetworkStats", jsonObject);
    }

    public JSONObject getType() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getType()");
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.Type",
                speedTestConfig.getServer());
    }

    public JSONObject getWifiBand() throws JSONException {
        String wifiBand = deviceInfo.getWifiBand();
        Logger.log("iCXMgmtAgent", "getWifiBand: " + wifiBand);
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.WifiBand", wifiBand == null ? "" : wifiBand);
    }

    public JSONObject getWifiChannel() throws JSONException {
        String wifiChannel = deviceInfo.getWifiChannel();
        Logger.log("iCXMgmtAgent", "getWifiChannel: " + wifiChannel);
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.WifiChannel", wifiChannel == null ? "" : wifiChannel);
    }

    public JSONObject getWifiLinkSpeed() throws JSONException {
        String wifiLinkSpeed = deviceInfo.getWifiLinkSpeed();
        Logger.log("iCXMgmtAgent", "getWifiLinkSpeed: " + wifiLinkSpeed);
        // A non-null speed gets a unit, so "72" becomes "72 Mbps"; null becomes an empty string.
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.WifiLinkSpeed",
                wifiLinkSpeed != null ? (wifiLinkSpeed + " Mbps") : "");
    }

    public JSONObject getWifiMac() throws JSONException {
        // The MAC is reported only when the config's server value is "WIFI" in any case, the same
        // value getType reports; otherwise the result is empty.
        String wifiMac = "WIFI".equalsIgnoreCase(speedTestConfig.getServer()) ? deviceInfo.getMacAddress() : "";
        Logger.log("iCXMgmtAgent", "wifiMac: " + wifiMac);
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.WifiMac", wifiMac == null ? "" : wifiMac);
    }

    public JSONObject getWifiRSSI() throws JSONException {
        int wifiRssi = deviceInfo.getWifiRssi();
        Logger.log("iCXMgmtAgent", "getWifiRSSI: " + wifiRssi);
        // Zero is treated as no reading and gives an empty string, while -55 becomes "-55 dBm".
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.WifiRSSI",
                wifiRssi != 0 ? (wifiRssi + " dBm") : "");
    }

    public JSONObject getWifiSSID() throws JSONException {
        String wifiSsid = deviceInfo.getWifiSsid();
        Logger.log("iCXMgmtAgent", "getWifiSSID: " + wifiSsid);
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.WifiSSID", wifiSsid == null ? "" : wifiSsid);
    }

    public JSONObject getX_NORVIVO_COM_NetworkInfo() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_NetworkInfo() under MemoryStatus Class");
        return Utils.packJSONObject("Device.X_NORVIVO_COM_NetworkInfo.", getX_NORVIVO_COM_NetworkInfoArray());
    }

    public JSONArray getX_NORVIVO_COM_NetworkInfoArray() throws JSONException {
        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_NetworkInfoArray() under X_NORVIVO_COM_NetworkInfo Class");
        // Entries appear in the order of the calls below, with type first and network stats last.
        JSONArray mainArray = new JSONArray();
        mainArray.put(getType());
        mainArray.put(getWifiBand());
        mainArray.put(getWifiSSID());
        mainArray.put(getWifiLinkSpeed());
        mainArray.put(getWifiChannel());
        mainArray.put(getWifiRSSI());
        mainArray.put(getDNSServers());
        mainArray.put(getIPAddress());
        mainArray.put(getGatewayIPAddress());
        mainArray.put(getNetworkStats());
        return mainArray;
    }
}
