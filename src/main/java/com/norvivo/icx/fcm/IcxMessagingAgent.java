package com.norvivo.icx.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.norvivo.icx.ICXApplication;

import logging.Logger;
import mgmt.agent.DeviceEventPublisher;
import network.NetworkUtils;
import util.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the FCM token to the server as a device event over the WebPA link, and takes a data push
 * as the server's call to the box: the agent reconnects its WebPA link if it is down.
 */
public class IcxMessagingAgent {

    private static final String TAG = "iCXMgmtAgent";

    private static IcxMessagingAgent instance;

    private IcxMessagingAgent() {
    }

    public static synchronized IcxMessagingAgent getInstance() {
        if (instance == null) {
            instance = new IcxMessagingAgent();
        }
        return instance;
    }

    /**
     * A token already sent goes again only when force is set. Without an open WebPA link the token
     * stays stored as FCM_TOKEN, unsent; the link sends it when it opens.
     */
    public void registerToken(String token, boolean force) throws JSONException {
        Context context = ICXApplication.getAppContext();
        if (!force && "true".equals(SharedPrefsHelper.getInstance().get(context, "FCM_TOKEN_SEND_STATUS"))) {
            return;
        }
        if (!DeviceEventPublisher.getInstance().publish("fcm-token", new JSONObject().put("Token", token))) {
            Logger.info(TAG, "registerToken: WebPA link not open, token not sent");
            return;
        }
        SharedPrefsHelper.getInstance().save(context, "FCM_TOKEN_SEND_STATUS", "true");
    }

    /**
     * The agent, as network listener, opens its link again when it is not connected.
     */
    public void handleMessage(RemoteMessage message) {
        Logger.info(TAG, "handleMessage: " + message.getData());
        if (NetworkUtils.listener != null) {
            NetworkUtils.listener.onNetworkConnectionChanged(NetworkUtils.isConnected(ICXApplication.getAppContext()));
        }
    }
}
