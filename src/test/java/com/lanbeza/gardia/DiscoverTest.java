/*
 * Covers discovery from the welcome page: the permission note and request, Bluetooth being
 * switched on, found radars listed with id and signal, and the no-device page that keeps scanning.
 * Its static helpers radar, discover, deviceList, text and image are shared with the other test
 * classes. Each test sets up the phone first and closes the app afterwards.
 */
package com.lanbeza.gardia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import radar.RadarDevice;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Creates a radar with the given address, id and signal strength and starts its advertising,
     * so a scan already running or started later can find it.
     */
    static RadarDevice radar(String address, String id, int rssi) {
        RadarDevice radar = new RadarDevice(address, id, rssi);
        radar.advertise();
        return radar;
    }

    /** From the welcome page: the user drags to start discovery. */
    static MainActivity discover() throws InterruptedException {
        MainActivity activity = App.launch();
        App.waitFor(activity, R.id.iv_welcome_main);
        // The drag over the welcome image is what starts discovery; the discovering page must then
        // be shown.
        App.drag(activity.findViewById(R.id.iv_welcome_main));
        App.waitFor(activity, R.id.iv_discovering_main);
        return activity;
    }

    static ListView deviceList(MainActivity activity, int rows) throws InterruptedException {
        App.waitFor(activity, R.id.lv_bledev_list);
        ListView list = activity.findViewById(R.id.lv_bledev_list);
        // Waits for exactly the given number of laid-out rows; a missing or an extra row keeps the
        // wait going until it times out.
        App.waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view shows. */
    static int image(View view) {
        // Reads the resource id Robolectric recorded when the drawable was created, so icons can
        // be compared by resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @After
    public void end() {
        App.close();
    }

    @Test
    public void firstScanExplainsThePermissionAsksForItAndTurnsBluetoothOn() throws Exception {
        // Permissions not granted and the adapter off, so the app itself has to explain, ask and
        // turn Bluetooth on.
        App.phone(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        radar("F0:5E:CD:00:00:01", "0001", -60);
        MainActivity activity = discover();

        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.LocationPermissionNote), shadowOf(note).getMessage().toString());
        // Accepting the note leads on to the system request, which App.allow then answers.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.allow(activity);

        ListView list = deviceList(activity, 1);
        assertTrue(adapter.isEnabled());
        assertEquals("GARDIA R300L", text(list.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void refusedPermissionScansNothing() throws Exception {
        App.phone(false);
        radar("F0:5E:CD:00:00:01", "0001", -60);
        MainActivity activity = discover();
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.deny(activity);

        // An always-false condition makes this a plain two-second run of the main looper;
        // afterwards the discovering page must still show and no list view exists.
        App.waitFor(() -> false, 2000);
        assertTrue(activity.findViewById(R.id.iv_discovering_main).isShown());
        assertNull(activity.findViewById(R.id.lv_bledev_list));
    }

    @Test
    public void foundRadarsAreListedWithTheirIdsAndSignal() throws Exception {
        App.phone(true);
        radar("F0:5E:CD:00:00:01", "0001", -60);
        MainActivity activity = discover();
        ListView list = deviceList(activity, 1);
        // The second radar advertises only after the list is shown and must be appended as a
        // second row; its signal of -95 against -60 must map to another signal icon.
        radar("F0:5E:CD:00:00:02", "0002", -95);
        App.waitFor(() -> list.getChildCount() == 2);

        assertEquals("0001", text(list.getChildAt(0), R.id.tv_mac));
        assertEquals("0002", text(list.getChildAt(1), R.id.tv_mac));
        int strong = image(list.getChildAt(0).findViewById(R.id.iv_rssi));
        int weak = image(list.getChildAt(1).findViewById(R.id.iv_rssi));
        assertFalse(strong == weak);
    }

    @Test
    public void noRadarShowsTheNoDevicePageWhichKeepsLooking() throws Exception {
        App.phone(true);
        MainActivity activity = discover();
        // With no radar advertising the app moves to the no-device page; a radar that appears
        // later still gets listed, so scanning has not stopped.
        App.waitFor(activity, R.id.iv_no_discovering_main);

        radar("F0:5E:CD:00:00:03", "0003", -60);
        deviceList(activity, 1);
    }
}
