/*
 * Draws a full-screen translucent layout over other apps while running as a foreground service.
 * onCreate adds the inflated overlay_layout to the WindowManager, then creates a silent
 * high-importance channel and goes foreground with notification id 1. onDestroy removes that view.
 * The window manager and view are kept in fields so that removal targets the same view added in
 * onCreate.
 */
package com.norvivo.icxdatamodel;

import com.norvivo.icx.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import logging.Logger;

/**
 * Overlay window is a special type of window which needs special permission to draw it.
 * This service places a layout on top of the android UI layers as an overlay.
 */

public class ProjectionOverlayService extends Service {
    private WindowManager windowManager;
    private View overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("iCXMgmtAgent","ProjectionOverlayService onCreate: ");
        // TYPE_APPLICATION_OVERLAY windows need the draw-over-other-apps permission; without it,
        // addView fails.
        int layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // NOT_FOCUSABLE and NOT_TOUCHABLE pass keys and touches to the apps underneath, so the
        // overlay only displays content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // Anchors the window at the top end corner, though MATCH_PARENT in both directions makes
        // it cover the whole screen.
        params.gravity = Gravity.END | Gravity.TOP;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        overlayView = LayoutInflater.from(this).inflate(R.layout.overlay_layout, null);
        windowManager.addView(overlayView, params);

        Logger.debug("iCXMgmtAgent", "onCreate: creating notification for overlay service");
        // The channel must exist before startForeground uses it. The string resource is the
        // channel id and its visible name.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                getResources().getString(R.string.channel_name),
                getResources().getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        // A null sound keeps the high-importance channel silent.
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(
                this, getResources().getString(R.string.channel_name)
        );


        // The notification carries only its channel, with no title or text.
        startForeground(1, builder.build());
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(overlayView);
        Logger.info("iCXMgmtAgent", "onDestroy called on ProjectionOverlayService");
        super.onDestroy();
    }
}
