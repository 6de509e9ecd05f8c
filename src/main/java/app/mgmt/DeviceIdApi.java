/*
 * Retrofit declaration of the registration request: a JSON body is posted to device/pid, relative
 * to the base URL that ManagementAgent supplies.
 */
package app.mgmt;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface DeviceIdApi {

    @POST("device/pid")
    @Headers("Content-Type:application/json")
    Call<ResponseBody> registerDevice(@Body RequestBody body);
}
