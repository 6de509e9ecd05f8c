/*
 * Retrofit endpoints: one returns the body at the base URL itself as a String, and the other
 * fetches a device's ConfigData using the deviceId and tenantid query parameters.
 */
package com.norvivo.remotemonitoringlib.api;

import app.model.ConfigData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET(".")
    Call<String> getExternalIp();

    @Headers("Origin:icx_dt")
    @GET("telemetry-profiles/config?")
    Call<ConfigData> getServerConfig(@Query("deviceId") String deviceId,@Query("tenantid") String tenantId);
}
