/*
 * Activity that DfuService's progress notification opens; onCreate only logs and finishes it at
 * once, so nothing is shown.
 */
package com.lanbeza.gardia.BLEmodel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Grad Debug", "NotificationActivity.");
        if (isTaskRoot()) {
            Log.d("Grad Debug", "NotificationActivity()");
        }
        finish();
    }
}
