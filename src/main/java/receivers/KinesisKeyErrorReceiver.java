/*
 * Turns a Kinesis key error broadcast into a kinesis-key-update event. The event is sent through
 * the agent config held by DataModelExtractor and carries a packed JSON payload reporting the key
 * failure.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.common.Utils;
import com.norvivo.icxdatamodel.DataModelExtractor;
import logging.Logger;

import org.json.JSONException;

/**
 * Class to handle Kinesis stream Key Upload status.
 */
public class KinesisKeyErrorReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.debug("iCXMgmtAgent", "onReceive: ");
    // The action is matched case-insensitively, and a null action fails the match instead of
    // throwing.
    if (intent != null
        && "com.norvivo.remotemonitoring.kinesiskeyerrornotify"
        .equalsIgnoreCase(intent.getAction())) {
      try {

        // If the agent config is not yet available, the event is dropped rather than queued.
        if (DataModelExtractor.getAgentConfig() != null) {
          DataModelExtractor.getAgentConfig().sendEvent("kinesis-key-update",
              Utils.packEventJSONObject("KINESIS KEY FAILED"));
        } else {
          Log.e("iCXMgmtAgent", "onReceive MonitoringKinesisBroadcastReceiver: event handler is null");
        }
      } catch (JSONException e) {
        Log.e("iCXMgmtAgent", "Kinesis key Update notification: ", e);
      }
    }
  }
}
