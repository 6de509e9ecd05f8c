package com.norvivo.icx.common;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * @brief Provides methods to interact with DPMS server for getting PID
 */
public interface APIInterface {
    /**
     * Relative path, so it resolves against the Retrofit base URL; the caller parses the raw reply
     * body.
     */
    @Headers("Content-Type:application/json")
    @POST("device/pid")
    Call<ResponseBody> getPID(@Body RequestBody info);
}
