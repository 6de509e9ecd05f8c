/*
 * Requests the server configuration for one device and package through the given API client, then
 * passes the pending call to a listener that reports the outcome to the callback.
 */
package com.norvivo.remotemonitoringlib.controller;

import com.norvivo.remotemonitoringlib.api.ApiInterface;
import com.norvivo.remotemonitoringlib.datalistener.ApiDataListener;
import com.norvivo.remotemonitoringlib.datalistener.OnTaskComplete;
import app.model.ConfigData;

import retrofit2.Call;

public class MainController {
    public void loadData(OnTaskComplete taskComplete,ApiInterface serviceClient,String deviceName,String packageName) {

        Call<ConfigData> configDataCall = serviceClient.getServerConfig(deviceName, packageName);

        new ApiDataListener(taskComplete).loadConfigResponse(configDataCall);
    }
}
