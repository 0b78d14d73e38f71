/*
 * Drives the device home end to end: a radar is discovered and picked, the app connects, saves it
 * and shows what it reports, and then later starts, lost links, Bluetooth toggles, recreation and
 * failed connection attempts are played against it. The helpers radar, pick, pair and home are
 * reused by the firmware and riding tests, so the values radar sets are the ones those tests wait
 * for. Each test sets up the phone before any radar or launch, and the After hook ends the app so
 * its service and worker thread do not carry into the next test.
 */
package com.lanbeza.gardia;

import static com.lanbeza.gardia.DiscoverTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import radar.RadarDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceHomeTest {

    static final String ADDRESS = "F0:5E:CD:00:00:01";

    /**
     * The serial, version and battery level set here are exactly what home waits for ("77%",
     * "R0.7.6"), so changing one means changing those waits too.
     */
    static RadarDevice radar() {
        RadarDevice radar = DiscoverTest.radar(ADDRESS, "0001", -60);
        radar.serialNumber = "GR300L0001ABCDEF";
        radar.softwareVersion = "R0.7.6";
        radar.batteryLevel = 77;
        return radar;
    }

    /** Discovers the radar and picks it: the device home opens. */
    static MainActivity pick() throws InterruptedException {
        MainActivity activity = DiscoverTest.discover();
        ListView list = DiscoverTest.deviceList(activity, 1);
        // Clicks the first row, the only one, since deviceList waited for exactly one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        App.waitFor(activity, R.id.device_home_pager);
        return activity;
    }

    /** Picks the radar and waits until the device home shows what it reported. */
    static MainActivity pair() throws InterruptedException {
        MainActivity activity = pick();
        home(activity);
        return activity;
    }

    static void home(MainActivity activity) throws InterruptedException {
        App.waitFor(activity, R.id.device_home_pager);
        // These texts fill in only once the radar has reported its values, so waiting for them
        // proves data came over the link, not just that the page is shown.
        App.waitFor(() -> text(activity, R.id.tv_device_battery).equals("77%"));
        App.waitFor(() -> text(activity, R.id.tv_device_fw_ver).equals("R0.7.6"));
    }

    @After
    public void end() {
        App.close();
    }

    @Test
    public void pickedRadarIsConnectedSavedAndShownOnTheDeviceHome() throws Exception {
        App.phone(true);
        RadarDevice radar = radar();
        MainActivity activity = pair();

        assertTrue(radar.isConnected());
        assertEquals("GR300L0001ABCDEF", text(activity, R.id.tv_device_uuid));
        assertEquals("GARDIA R300L", text(activity, R.id.tv_device_home_slide_title));
        SharedPreferences saved = activity.getSharedPreferences("System", Context.MODE_PRIVATE);
        // The picked radar is stored under the first slot's keys: its address and the serial it
        // reported.
        assertEquals(ADDRESS, saved.getString("MyDevMac1", ""));
        assertEquals("GR300L0001ABCDEF", saved.getString("MyDevUuid1", ""));
    }

    @Test
    public void laterStartOpensTheSavedRadarsHomeAndReconnects() throws Exception {
        App.phone(true);
        RadarDevice radar = radar();
        pair();
        // Closing destroys the bound service; the radar then drops its side too, so the next start
        // has to open a new connection.
        App.close();
        radar.drop();

        // The phone is set up again because App.close destroyed the service binding; the saved
        // preferences remain, so this launch goes to the saved radar's home without a new pick.
        App.phone(true);
        MainActivity activity = App.launch();
        home(activity);
        assertTrue(radar.isConnected());
    }

    @Test
    public void radarDroppingTheLinkTurnsTheHomePageToSearching() throws Exception {
        App.phone(true);
        RadarDevice radar = radar();
        MainActivity activity = pair();

        radar.switchOff();
        // A lost link resets the battery to "-- %" and the firmware to "---", and the slide's
        // second title turns to the searching message.
        App.waitFor(() -> text(activity, R.id.tv_device_battery).equals("-- %"));
        assertEquals("---", text(activity, R.id.tv_device_fw_ver));
        App.waitFor(() -> activity.findViewById(R.id.tv_device_home_slide_title2) != null);
        assertEquals(activity.getString(R.string.M_DiscoveringDevNearby), text(activity, R.id.tv_device_home_slide_title2));
    }

    /** The phone's Bluetooth changes state, as its system broadcast tells the app. */
    private static void bluetooth(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    @Test
    public void bluetoothSwitchedOffDropsTheLinkEachTime() throws Exception {
        App.phone(true);
        RadarDevice radar = radar();
        pair();
        // Two rounds check that the off and on broadcasts drop and restore the link again on the
        // second pass, not only the first time.
        for (int i = 0; i < 2; i++) {
            bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
            App.waitFor(() -> !radar.isConnected());
            bluetooth(BluetoothAdapter.STATE_TURNING_ON);
            App.waitFor(radar::isConnected);
        }
    }

    @Test
    public void recreatedActivityShowsTheSlideWithItsNameAndConnection() throws Exception {
        App.phone(true);
        radar();
        MainActivity activity = pair();
        // An empty second title marks the connected state; the slide is recreated only from there.
        App.waitFor(() -> text(activity, R.id.tv_device_home_slide_title2).isEmpty());

        MainActivity recreated = App.recreate();
        App.waitFor(recreated, R.id.tv_device_home_slide_title);
        assertEquals("GARDIA R300L", text(recreated, R.id.tv_device_home_slide_title));
        assertEquals("", text(recreated, R.id.tv_device_home_slide_title2));
    }

    @Test
    public void refusedSilentOrFailedConnectionsAreClosedAndTriedAgain() throws Exception {
        App.phone(true);
        RadarDevice radar = radar();
        radar.answer = 133;
        MainActivity activity = pick();
        // Each connection attempt adds a client to radar.clients, so index n is attempt n + 1, and
        // each must be closed before the next stage is judged.
        App.waitFor(() -> !radar.clients.isEmpty() && shadowOf(radar.clients.get(0)).isClosed());

        // The next attempt connects, but the radar never answers the service discovery.
        radar.answer = -1;
        App.waitFor(() -> radar.clients.size() > 1 && shadowOf(radar.clients.get(1)).isClosed());
        assertFalse(radar.isConnected());

        // The next one connects, but the radar fails the service discovery.
        radar.answer = 129;
        App.waitFor(() -> radar.clients.size() > 2 && shadowOf(radar.clients.get(2)).isClosed());

        // Answer 0 lets the fourth attempt through; home waits for the reported values on the same
        // activity.
        radar.answer = 0;
        home(activity);
        assertTrue(radar.isConnected());
    }

    private static Set<Thread> bleWorkers() {
        Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // IntentService names its worker thread after the service in this form, so only BLE
        // service workers are kept.
        workers.removeIf(thread -> !thread.getName().equals("IntentService[BLEService]"));
        return workers;
    }

    @Test
    public void endingTheAppEndsItsBluetoothServicesWorkerThread() throws Exception {
        // Workers already alive from earlier tests in the same process are taken out, leaving
        // exactly the one this launch started.
        Set<Thread> before = bleWorkers();
        App.phone(true);
        App.launch();
        Set<Thread> started = bleWorkers();
        started.removeAll(before);
        assertEquals(1, started.size());

        App.close();
        Thread worker = started.iterator().next();
        // join returns after at most five seconds whether or not the thread ended, so isAlive
        // decides the result.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
