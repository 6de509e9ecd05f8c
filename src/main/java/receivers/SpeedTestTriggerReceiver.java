/*
 * On any action, asks the agent config held by DataModelExtractor to send a get-speedtest-data
 * event with a packed empty payload. When the config is absent or sending throws, the request is
 * only logged and dropped.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.common.Utils;
import com.norvivo.icxdatamodel.DataModelExtractor;
import logging.Logger;

public class SpeedTestTriggerReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.info("iCXMgmtAgent", "onReceive: "+intent.getAction());
    try {
      if (DataModelExtractor.getAgentConfig() != null) {
        DataModelExtractor.getAgentConfig().sendEvent("get-speedtest-data",
            Utils.packEventJSONObject(""));
      } else {
        Log.e("iCXMgmtAgent", "onReceive SpeedTestTriggerReceiver: event handler is null");
      }
    }catch(Exception e){
      Log.e("iCXMgmtAgent","onReceive: ",e);
    }

  }
}
