/*
 * Turns upgrade broadcasts into acknowledgements recorded in UpgradeManager or into result events
 * sent through the agent config. onReceive handles two actions. The upgrade-status action builds
 * an UpgradeMessage from string extras and dispatches it by status. The notification-status action
 * records acceptance directly. Success and failure results are sent from a new thread, so the wait
 * of up to about two seconds for the agent config stays off onReceive, which Android runs on the
 * main thread.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icxdatamodel.DataModelExtractor;
import logging.Logger;
import upgrade.UpgradeManager;
import upgrade.UpgradeMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeStatusReceiver extends BroadcastReceiver {
  /**
   * Missing extras come back as null and go into the message unchanged; IsInstall is set only when
   * the extra is present and true.
   */
  private UpgradeMessage createUpgradeStatus(Intent intent) {
    String type = intent.getStringExtra("Type");
    String uuid = intent.getStringExtra("UUID");
    String status = intent.getStringExtra("Status");
    String packageName = intent.getStringExtra("PackageName");
    String version = intent.getStringExtra("Version");
    String reason = intent.getStringExtra("Reason");
    Logger.info("iCXMgmtAgent", "createUpgradeStatus: Type: "+type+" Uuid:"+uuid+" Status:"+status+
        " Name:"+packageName+" Version:"+version+" Reason:"+reason);

    UpgradeMessage upgradeStatus = new UpgradeMessage(type, uuid, packageName, version, status,
        reason);
    if (intent.hasExtra("IsInstall") && intent.getBooleanExtra("IsInstall", false)) {
      upgradeStatus.setInstall(true);
    }
    return upgradeStatus;
  }

  /**
   * Wrapper to send upgrade event.
   */
  private void sendAppUpgradeEvent(UpgradeMessage upgradeMessage, JSONObject jsonObject)
      throws JSONException, InterruptedException {
    // PackageName and the optional IsInstall flag are added only to application events, never to
    // firmware ones.
    jsonObject.put("PackageName", upgradeMessage.getPackageName());
    if (upgradeMessage.isInstall()) {
      jsonObject.put("IsInstall", true);
    }
    // If the config is still null after the bounded wait, the event is logged and dropped.
    waitForEventHandler();
    if (DataModelExtractor.getAgentConfig() != null) {
      DataModelExtractor.getAgentConfig().sendEvent("app-upgrade",
          jsonObject);
      Logger.debug("iCXMgmtAgent", "sendEvent: event sent for app-upgrade: "+ jsonObject);
    } else {
      Log.e("iCXMgmtAgent", "sendEvent: eventHandler instance still null");
    }
  }

  /**
   * Wrapper to send upgrade event.
   */
  private void sendFirmwareUpgradeEvent(JSONObject jsonObject) throws InterruptedException {
    waitForEventHandler();
    if (DataModelExtractor.getAgentConfig() != null) {
      DataModelExtractor.getAgentConfig().sendEvent("firmware-upgrade",
          jsonObject);

      Logger.debug("iCXMgmtAgent", "sendEvent: event sent for firmware-upgrade: "+ jsonObject);
    } else {
      Log.e("iCXMgmtAgent", "sendEvent: eventHandler instance still null");
    }
  }

  private void handleUpgradeStatus(UpgradeMessage upgradeStatus) {
    // Status is compared lowercased, so SUCCESS and Success both reach the success case. Accepted
    // and rejected only record an acknowledgement, success and failed send a result event
    // asynchronously, and any other status is ignored.
    if (upgradeStatus.getUuid()!=null) {
      switch (upgradeStatus.getStatus().toLowerCase()) {
        case "accepted":
          UpgradeManager.getInstance().setUpgradeAckStatus(upgradeStatus.getUuid(), true,
              "");
          break;
        case "rejected":
          UpgradeManager.getInstance().setUpgradeAckStatus(upgradeStatus.getUuid(), false,
              upgradeStatus.getReason());
          break;
        case "success":
          sendEventAsync(true, upgradeStatus);
          break;
        case "failed":
          sendEventAsync(false, upgradeStatus);
          break;
        default:
      }
    } else {
      Log.e("iCXMgmtAgent", "onReceive: Broadcast received with null UUID");
    }
  }

  private void sendEvent(boolean isSuccess, UpgradeMessage upgradeMessage) {
    Logger.info("iCXMgmtAgent", "inside sendEvent: isSuccess: "+isSuccess);
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Status", upgradeMessage.getStatus());
        jsonObject.put("UUID", upgradeMessage.getUuid());
        // On success the payload carries Version, and on failure it carries Reason; a failed
        // upgrade, for example, yields the keys Status, UUID and Reason.
        String type = ((isSuccess)?"Version":"Reason");
        String param = ((isSuccess)?upgradeMessage.getVersion():upgradeMessage.getReason());
        jsonObject.put(type, param);

        // Types other than Firmware or Application build the payload but send nothing.
        if (upgradeMessage.getType().equalsIgnoreCase("Firmware")) {
          sendFirmwareUpgradeEvent(jsonObject);
        } else if (upgradeMessage.getType().equalsIgnoreCase("Application")) {
          sendAppUpgradeEvent(upgradeMessage, jsonObject);
        }
      } catch (Exception e) {
        Log.e("iCXMgmtAgent", "sendEvent run: ", e);
        // Restoring the interrupt flag keeps this thread marked as interrupted after the sleep in
        // waitForEventHandler is cut short.
        if(e instanceof InterruptedException){
          Thread.currentThread().interrupt();
        }
      }
  }

  private void sendEventAsync(boolean isSuccess, UpgradeMessage upgradeMessage) {
    new Thread(() -> sendEvent(isSuccess, upgradeMessage)).start();
  }

  /**
   * Polls the agent config at most twice, one second apart, so the wait is bounded at about two
   * seconds; it returns at once when the config is already set.
   */
  private void waitForEventHandler() throws InterruptedException {
    int count = 0;
    while (DataModelExtractor.getAgentConfig() == null && count < 2) {
      Logger.info("iCXMgmtAgent", "waitForEventHandler: waiting for count:"+count);
      Thread.sleep(1000L);
      count++;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      Logger.info("iCXMgmtAgent", "onReceive: "+intent.getAction());
      if(intent.getAction()!= null && intent.getAction().equalsIgnoreCase("com.norvivo.icx.upgradeStatus")){
        UpgradeMessage upgradeStatus = createUpgradeStatus(intent);
        Logger.info("iCXMgmtAgent", "onReceive: upgrade status:" + upgradeStatus.toString());
        handleUpgradeStatus(upgradeStatus);

      }else if(intent.getAction()!= null && intent.getAction().equalsIgnoreCase("com.norvivo.icx.upgradeNotificationStatus")){
        String uuid=intent.getStringExtra("UUID");
        // Any status other than Accepted, including a missing one, counts as a rejection carrying
        // the Reason extra; an accepted status passes an empty reason.
        boolean isAccepted = intent.getStringExtra("Status")!=null &&
            intent.getStringExtra("Status").equalsIgnoreCase("Accepted");
        String reason = ((!isAccepted)? intent.getStringExtra("Reason") : "");
        UpgradeManager.getInstance().setUpgradeAckStatus(uuid, isAccepted, reason);
      }
    } catch (Exception e) {
      Log.e("iCXMgmtAgent","onReceive: "+e.getMessage());
    }
  }
}
