/*
 * Fetches the server config for one device through a Retrofit service and reports the outcome to a
 * ControlListener. The result arrives later, on whatever executor the service's Retrofit delivers
 * callbacks to. Error lines go straight to android.util.Log, so they print even while Logger is
 * switched off.
 */
package config;

import android.util.Log;

import api.HttpService;
import app.model.ConfigData;
import control.ControlListener;
import logging.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigApiClient {
    /**
     * Builds the config request for this device and enqueues it. The result reaches the listener
     * later; this method returns nothing.
     */
    public void requestConfig(ControlListener listener, HttpService service, String pdid, String model,
                              String fw, String appVersion, String country) {
        try {
            // Building the Call sends nothing; the request goes out only when enqueue runs on the
            // next line.
            Call<ConfigData> configDataCall = service.getServerConfig(pdid, model, fw, appVersion, country);
            configDataCall.enqueue(new Callback<ConfigData>() {
                @Override
                public void onResponse(Call<ConfigData> call, Response<ConfigData> response) {
                    // Only 200 counts as success; every other code ends in onConfigApiFailure.
                    if (response.code() == 200) {
                        Logger.debug("iCXMontAgent", "requestConfig inside onResponse() with 200");
                        listener.onConfigApiSuccess(response);
                    } else {
                        Logger.debug("iCXMontAgent", "requestConfig inside onResponse() with Response Code:" + response.code());
                        listener.onConfigApiFailure();
                    }
                }

                @Override
                public void onFailure(Call<ConfigData> call, Throwable t) {
                    // Retrofit calls onFailure when no HTTP answer came back or the body could not
                    // be converted to ConfigData. Such a failure ends in the same listener call as
                    // a non-200 code.
                    Log.e("iCXMontAgent", "requestConfig inside onFailure()" + t.getLocalizedMessage());
                    listener.onConfigApiFailure();
                }
            });
        } catch (Exception e) {
            // An exception thrown while building or enqueuing the call is only logged here. In
            // that case the listener receives neither callback.
            Log.e("iCXMontAgent", "requestConfig Inside catch:" + e.getMessage());
        }
    }
}
