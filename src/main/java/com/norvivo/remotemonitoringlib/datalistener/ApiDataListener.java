/*
 * Sends a configuration request without blocking and maps its result onto the callback given at
 * construction. An HTTP 200 passes the whole response to onConfigApiSuccess, and any other status
 * code or a transport failure calls onConfigApiFailure.
 */
package com.norvivo.remotemonitoringlib.datalistener;

import android.util.Log;

import app.model.ConfigData;
import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiDataListener {
    private final OnTaskComplete taskComplete;

    public ApiDataListener(OnTaskComplete taskComplete) {
        this.taskComplete = taskComplete;
    }



    public void loadConfigResponse(final Call<ConfigData> configDataCall) {

        try {
            // enqueue returns at once, and one of the two methods below runs later when the
            // request finishes.
            configDataCall.enqueue(new Callback<ConfigData>() {

                @Override
                public void onResponse(Call<ConfigData> call, Response<ConfigData> response) {

                    // 204, 400 and 500 differ from the default branch only by the debug line with
                    // the code; all of them end in onConfigApiFailure.
                    switch (response.code()) {
                        case 200:
                            Logger.debug("telemetryApp","loadConfigResponse inside onResponse() with 200");
                            taskComplete.onConfigApiSuccess(response);
                            break;
                        case 204:
                        case 400:
                        case 500:

                            Logger.debug("telemetryApp","loadConfigResponse inside onResponse() with other than 200 Response Code:"+response.code());
                            taskComplete.onConfigApiFailure();
                            break;

                        default:
                            taskComplete.onConfigApiFailure();
                            break;
                    }


                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    Log.e("telemetryApp", "loadConfigResponse inside onFailure()" + t.getLocalizedMessage());
                    t.getStackTrace();


                   taskComplete.onConfigApiFailure();



                }
            });
        }catch (Exception e)
        {
            // This catch covers only exceptions thrown while enqueuing; such an error is logged,
            // and neither callback is called.
            Log.e("telemetryApp","Inside catch:"+ e.getMessage());
        }
    }
}
