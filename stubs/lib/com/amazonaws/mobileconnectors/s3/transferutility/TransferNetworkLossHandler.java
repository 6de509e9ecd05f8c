/*
 * Stand-in for the AWS Mobile SDK for Android's TransferNetworkLossHandler (the Android SDK is not
 * served on the registries here). The SDK wants it created before a TransferUtility; here a
 * transfer that loses the network simply fails, so it only holds the context.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

public class TransferNetworkLossHandler {
    private static TransferNetworkLossHandler instance;
    private final Context context;

    private TransferNetworkLossHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TransferNetworkLossHandler getInstance(Context context) {
        if (instance == null) {
            instance = new TransferNetworkLossHandler(context);
        }
        return instance;
    }
}
