package com.norvivo.remotemonitoringlib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows nothing; launching it only starts the app's process.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is launched and then immediately finished
        finish();

    }

}
