/*
 * Locks each SDK screen to the orientation it opened in, while still letting the sensor turn it
 * upside down within that orientation.
 */
package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * SDK screens: each keeps the orientation that setScreenOrientation asks for.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * @param orientation a Configuration.ORIENTATION_* value
     */
    protected void setScreenOrientation(int orientation) {
        // ORIENTATION_UNDEFINED or any other value requests nothing, leaving whatever orientation
        // the manifest or a subclass set.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
