/*
 * Launches MainActivity for any broadcast it receives, whatever the action. NEW_TASK is needed
 * because a receiver has no activity task, and failures are only logged.
 */
package com.norvivo.icx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivo.icx.MainActivity;

public class ICXSelfStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("iCXMgmtAgent","onReceive: " + intent.getAction());
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            Log.e("iCXMgmtAgent","onReceive: ", e);
        }
    }
}
