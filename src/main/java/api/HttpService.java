package api;

import app.model.ConfigData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface HttpService {
    @Headers("Origin:icx_dt")
    @GET("telemetry-profiles/config?")
    Call<ConfigData> getServerConfig(@Query("deviceId") String deviceId, @Query("model") String model,
                                     @Query("fwVersion") String fwVersion, @Query("appVersion") String appVersion,
                                     @Query("country") String country);
}
