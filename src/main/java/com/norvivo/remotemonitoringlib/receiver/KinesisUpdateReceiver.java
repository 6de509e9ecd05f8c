/*
 * Handles a broadcast that carries stream access settings. It copies the extras into a private
 * SharedPreferences file and then has the KinesisUploader singleton initialize again from them.
 * commit writes synchronously, so the new values are stored before initializeKinesis runs.
 */
package com.norvivo.remotemonitoringlib.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import logging.Logger;
import app.monitor.KinesisUploader;

public class KinesisUpdateReceiver extends BroadcastReceiver {

    @SuppressLint("ApplySharedPref")
    private void saveToSharedPref(final Context context, final Intent intent) {
        Logger.info("iCXMontAgent", "inside saveToSharedPref");
        final SharedPreferences sPref = context.getSharedPreferences("com.norvivo.icx.ICX_PREF", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sPref.edit();
        // Both keys are written on every broadcast; a missing extra yields null, and putString
        // with null clears that key.
        editor.putString("KINESIS_SECRET_KEY", intent.getStringExtra("KINESIS_SECRET_KEY"));
        editor.putString("KINESIS_ACCESS_KEY", intent.getStringExtra("KINESIS_ACCESS_KEY"));
        // Stream name and region change only as a pair; if either extra is absent, both keep their
        // saved values.
        if (intent.hasExtra("KINESIS_STREAM_NAME") && intent.hasExtra("KINESIS_AWS_REGION")) {
            editor.putString("KINESIS_STREAM_NAME", intent.getStringExtra("KINESIS_STREAM_NAME"));
            editor.putString("KINESIS_AWS_REGION", intent.getStringExtra("KINESIS_AWS_REGION"));
        }
        editor.commit();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("iCXMontAgent", "onReceive: KinesisUpdateReceiver");
        try {
            // The action is matched ignoring case; any exception, including one from a null
            // action, is logged and the broadcast is otherwise ignored.
            if (intent != null && intent.getAction().equalsIgnoreCase("com.norvivo.icx.kinesis.update")) {
                saveToSharedPref(context, intent);
                KinesisUploader.getInstance().initializeKinesis(context);
            }
        } catch (final Exception e) {
            Log.e("iCXMontAgent", "onReceive: " + e.getMessage());
        }
    }
}
