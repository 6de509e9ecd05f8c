/*
 * Relays Firebase Cloud Messaging callbacks to IcxMessagingAgent: incoming messages with data go
 * to its handler, and each new token is stored in shared preferences and then registered with the
 * agent.
 */
package com.norvivo.icx.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;
import util.SharedPrefsHelper;

public class FCMService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log("iCXMgmtAgent","onMessageReceived: Message data getFrom: "+ remoteMessage.getFrom());
        try {
            // Only messages carrying a data payload are handed to the agent
            if (remoteMessage.getData().size() > 0) {
                IcxMessagingAgent.getInstance().handleMessage(remoteMessage);
            }
        } catch (Exception e) {
            // Agent exceptions are logged and swallowed, so they do not escape the messaging
            // callback.
            Log.e("iCXMgmtAgent", "onMessageReceived: ", e);
        }

    }

    @Override
    public void onNewToken(String token) {
        Logger.log("iCXMgmtAgent","Inside onNewToken: New FCM Token received");
        // Reset the send status so the new token gets sent again
        SharedPrefsHelper.getInstance().remove(this, "FCM_TOKEN_SEND_STATUS");
        // The token is saved before registering, so it stays stored even if registerToken throws.
        SharedPrefsHelper.getInstance().save(this, "FCM_TOKEN", token);
        try {
            IcxMessagingAgent.getInstance().registerToken(token, true);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "onNewToken: ", e);
        }
    }
}
