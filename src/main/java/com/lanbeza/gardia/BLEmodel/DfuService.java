package com.lanbeza.gardia.BLEmodel;

import android.app.Activity;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * DFU library service configured so that notification taps open NotificationActivity, the
 * foreground notification is left as built, and debug output is on.
 */
public class DfuService extends DfuBaseService {
    /**
     * The returned Activity class is the target of the DFU progress notification.
     *
     * @return Activity class
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget()
    {
        Log.d("Grad Debug", "getNotificationTarget()");
        return NotificationActivity.class;
    }

    /**
     * Leaves the foreground notification unchanged.
     * @param builder notification builder based on parameters set by the DFU service
     */
    @Override
    protected void updateForegroundNotification(NotificationCompat.Builder builder)
    {
    }

    /**
     * @return whether the DFU service logs debug output
     */
    @Override
    protected boolean isDebug()
    {
        return true;
    }
}
