/*
 * Shows no lasting screen: it inflates its layout, clears the agent's preferences through
 * AgentUtils, starts a one-shot location fetch when coarse location permission is granted, and
 * finishes at once. The hasFineLocation flag holds the coarse permission result.
 */
package com.norvivo.icx;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import logging.Logger;

import app.mgmt.AgentUtils;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("iCXMgmtAgent","onCreate: inside main activity");
        setContentView(R.layout.activity_main);

        AgentUtils.clearPreferences(this);
        boolean hasFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (hasFineLocation) { ICXService.getLocation(getApplicationContext());
        }
        finish();
    }
}
