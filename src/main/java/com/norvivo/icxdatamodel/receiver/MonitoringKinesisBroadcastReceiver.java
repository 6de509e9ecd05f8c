/*
 * Relays a key-error broadcast as a "kinesis-key-update" event carrying the message "KINESIS KEY
 * FAILED", sent through the agent configuration returned by DataModelExtractor. The action is
 * matched ignoring case, and any other action does nothing.
 */
package com.norvivo.icxdatamodel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.common.Utils;
import logging.Logger;

import org.json.JSONException;

public class MonitoringKinesisBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.info("iCXMgmtAgent", "onReceive: ");

        if (intent != null) {
            if ("com.norvivo.remotemonitoring.kinesiskeyerrornotify".equalsIgnoreCase(intent.getAction())) {
                try {
                    // The configuration may not exist yet; in that case the event is only logged
                    // as undelivered and is neither queued nor retried.
                    if (DataModelExtractor.getAgentConfig() != null) {
                        DataModelExtractor.getAgentConfig()
                                .sendEvent("kinesis-key-update", Utils.packEventJSONObject("KINESIS KEY FAILED"));
                    } else {
                        Log.e("iCXMgmtAgent", "onReceive MonitoringKinesisBroadcastReceiver: event handler is null");
                    }
                } catch (JSONException e) {
                    Log.e("iCXMgmtAgent", "Kinesis key Update notification: ", e);
                }
            }
        }

    }
}
