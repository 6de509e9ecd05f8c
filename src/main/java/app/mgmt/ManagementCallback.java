/*
 * Turns each registration result into the agent's next step. Status 200 goes to handleSuccess. 400
 * and 520 start telemetry without the main services and end the retry loop. Any other status,
 * transport failure or thrown exception goes to handleFailure. Only transport failures flip the
 * agent's DNS flag.
 */
package app.mgmt;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

import logging.Logger;

import java.net.HttpURLConnection;

class ManagementCallback implements Callback<ResponseBody> {
    private static final String TAG = "iCXMgmtAgent";

    final ManagementAgent agent;
    final Context context;

    ManagementCallback(ManagementAgent agent, Context context) {
        this.agent = agent;
        this.context = context;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.e(TAG, "onFailure: " + t.getMessage());
         // Flipping rather than setting makes successive transport failures alternate between
         // system DNS and DNS over HTTPS.
         agent.failed = !agent.failed;   // Toggle custom DNS use for the next attempt
        agent.handleFailure(context);
    }

    @Override
    public void onResponse(Call<ResponseBody> call,
                           final Response<ResponseBody> response) {

        // Also catches body-read and JSON errors thrown from handleSuccess, so they retry like any
        // other failure.
        try {
            Logger.info(TAG, "onResponse: code" + response.code() + " response" + response);
            switch (response.code()) {

                case HttpURLConnection.HTTP_OK:
                    agent.handleSuccess(context, response);
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                case 520:
                    agent.startIcxServices(context, false);

                    break;

                default:
                    Logger.debug(TAG, "onResponse: " + response);
                    agent.handleFailure(context);
                    break;

            }

        } catch (Exception e) {
            //scheduling another retry in case any exception comes
            Log.e(TAG, "onResponse: ", e);
            agent.handleFailure(context);
        }
    }
}
