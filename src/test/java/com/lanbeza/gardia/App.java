package com.lanbeza.gardia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanbeza.gardia.BLEmodel.BLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part: starts the app as the launcher does, plays the user and the phone's system. */
final class App {

    static final String[] BLE_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    static final List<DataSource> SOUNDS = new ArrayList<>();

    private App() {
    }

    private static ServiceController<BLEService> service;

    /** A phone with location on; Bluetooth permissions granted as the user's earlier "Allow". */
    static void phone(boolean permissionsGranted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Android creates the bound service on bindService; Robolectric hands its binder over.
        service = Robolectric.buildService(BLEService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.get().onBind(null));
        // The phone's media player knows every sound the app ships; each one played is noted.
        SOUNDS.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            SOUNDS.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        if (permissionsGranted) {
            shadowOf(app).grantPermissions(BLE_PERMISSIONS);
        }
    }

    private static ActivityController<MainActivity> running;

    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lanbeza.gardia", MainActivity.class.getName());
        running = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return running.get();
    }

    /** The system recreates the activity from its saved state, as after a configuration change. */
    static MainActivity recreate() {
        running.recreate();
        return running.get();
    }

    /**
     * The user leaves the app and the system ends it: with the activity its binding goes, so the
     * bound Bluetooth service is destroyed too; a new start gets a new one.
     */
    static void close() {
        if (running == null) {
            return;
        }
        running.pause().stop().destroy();
        running = null;
        if (service != null) {
            service.destroy();
            service = null;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The app's own threads (unnamed, so "Thread-<n>") end with its process.
            if (thread.getName().matches("Thread-\\d+")) {
                thread.interrupt();
            }
        }
    }

    /**
     * Runs the main looper until the condition holds. The app's threads sleep in real time, so
     * the looper's clock moves on with the real one.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!waitFor(condition, 30_000)) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main looper for at most the given time; tells whether the condition came to hold. */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    static void waitFor(MainActivity activity, int viewId) throws InterruptedException {
        waitFor(() -> activity.findViewById(viewId) != null && activity.findViewById(viewId).isShown());
    }

    /** The user drags a finger over the view. */
    static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 30 * i, 500, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300, 500, 0));
    }

    private static ShadowActivity.PermissionsRequest request(MainActivity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        return shadowOf(activity).getLastRequestedPermission();
    }

    static boolean played(int rawId) {
        return SOUNDS.contains(DataSource.toDataSource("android.resource://com.lanbeza.gardia/" + rawId));
    }

    /** The user taps Allow on the system's permission request. */
    static void allow(MainActivity activity) throws InterruptedException {
        ShadowActivity.PermissionsRequest request = request(activity);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** The user taps Deny on the system's permission request. */
    static void deny(MainActivity activity) throws InterruptedException {
        ShadowActivity.PermissionsRequest request = request(activity);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
    }
}
