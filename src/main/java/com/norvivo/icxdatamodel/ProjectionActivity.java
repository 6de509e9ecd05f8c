/*
 * Asks the user for screen-capture permission on behalf of ScreenProjector and reports the
 * outcome. onCreate shows the system prompt with request code 100, sets command type 20, starts
 * the projector's looper thread and arms a 60-second timer. onActivityResult passes a granted
 * result to ScreenProjector. On refusal it sends ERRSTREAM over the socket, disconnects and
 * publishes USER_CANCELLED. Either way it stops the timer and closes. If the timer runs out first,
 * the activity closes, disconnects and publishes USER_PERM_TIMEOUT.
 */
package com.norvivo.icxdatamodel;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.appblock.ScreenProjector;

import okhttp3.WebSocket;

import logging.Logger;

import com.norvivo.icxdatamodel.common.Utils;

/**
 * This class collects the user permissions before actual screen projection starts.
 */
public class ProjectionActivity extends AppCompatActivity {

    private CountDownTimer countdownTimer;

    private void startCountdown() {
        // 60000 ms in total with 1000 ms ticks; the ticks do nothing, so only onFinish matters.
        countdownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }


            @Override
            public void onFinish() {
                try {
                    ProjectionActivity.this.finish();
                    ScreenProjector.disconnectSocket();
                    DataModelExtractor.getAgentConfig().sendEvent("project-screen",
                            Utils.packEventJSONObject(
                                    "USER_PERM_TIMEOUT"));
                } catch (Exception e) {
                    Log.e("iCXMgmtAgent", "onFinish: " + e.getMessage());
                }
            }
        };
        countdownTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here and leave the timer running.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                ScreenProjector.onProjectionPermissionGranted(data);
            } else {
                try {
                    WebSocket conn = ScreenProjector.getWebSocket();
                    if (conn != null) {
                        conn.send("ERRSTREAM");
                    }
                    ScreenProjector.disconnectSocket();
                    DataModelExtractor.getAgentConfig().sendEvent("project-screen",
                            Utils.packEventJSONObject("USER_CANCELLED"));
                    Logger.debug("iCXMgmtAgent", "onActivityResult: user cancelled screen projection");
                } catch (Exception e) {
                    Log.e("iCXMgmtAgent", "onActivityResult: " + e.getMessage());
                }
            }
            // Cancelling keeps onFinish from later sending a timeout event for a prompt that was
            // already answered.
            countdownTimer.cancel();
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Without a socket or a projection manager, the activity closes at once: no prompt, no
        // timer, nothing published. A recreated screen keeps the prompt already shown.
        if (ScreenProjector.getWebSocket() == null || projectionManager == null) {
            finish();
        } else {
            if (savedInstanceState == null) {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
                DataModelExtractor.getDataModel().setCommandType(20);
                ScreenProjector.startLooperThread();
            }
            startCountdown();
        }
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed for recreation leaves no timer behind; the new one starts its own.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }
}
