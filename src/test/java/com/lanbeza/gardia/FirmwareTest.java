/*
 * Checks update offers and both update paths against a local firmware server serving the
 * stubs/firmware folder: an older radar version is marked and offered, a current one or an
 * unreachable server offers nothing, an R0.6.6 radar has its package downloaded and handed to the
 * DFU service, and R0.7.5 radars end with the new version or the failed dialog. The server starts
 * before each test and stops after the app is closed. pair sets the radar's version and serial
 * before the pick, so the radar reports them on connecting.
 */
package com.lanbeza.gardia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;

import com.lanbeza.gardia.BLEmodel.DfuService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import firmware.FirmwareServer;
import no.nordicsemi.android.dfu.DfuBaseService;
import radar.RadarDevice;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    private FirmwareServer server;
    private RadarDevice radar;
    private MainActivity activity;

    @Before
    public void serve() throws Exception {
        // The server listens on the port of the update URL given as a system property, so the
        // app's requests reach it.
        server = FirmwareServer.start(URI.create(System.getProperty("gardia.ota.server")).getPort(), Paths.get("stubs/firmware"));
    }

    @After
    public void end() {
        // Closing the app first ends its activity and service before the server goes away.
        App.close();
        server.stop();
    }

    private void pair(String softwareVersion, String serial) throws InterruptedException {
        App.phone(true);
        radar = DeviceHomeTest.radar();
        radar.softwareVersion = softwareVersion;
        radar.serialNumber = serial;
        // Only picks; unlike DeviceHomeTest.pair it does not wait for the reported values, and
        // each test waits for what it needs.
        activity = DeviceHomeTest.pick();
    }

    /** Waits for the new-firmware dialog and taps Update. */
    private void update() throws InterruptedException {
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.M_DownloadNewFW), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(activity, R.id.tv_fw_update_progress);
    }

    @Test
    public void olderFirmwareIsMarkedAndOffered() throws Exception {
        pair("R0.6.5", "GR300L0001ABCDEF");
        // With R0.6.5 the home page shows the new-firmware mark and a dialog titled for new
        // firmware comes up.
        App.waitFor(activity, R.id.iv_new_dev_fw);
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.T_NewFirmware), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void currentFirmwareIsNotMarked() throws Exception {
        pair("R0.7.6", "GR300L0001ABCDEF");
        App.waitFor(() -> DiscoverTest.text(activity, R.id.tv_device_battery).equals("77%"));
        // Three seconds with nothing to wait for give any offer time to appear before checking
        // that none did.
        App.waitFor(() -> false, 3000);
        assertFalse(activity.findViewById(R.id.iv_new_dev_fw).isShown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void acmeSerialsAskTheirOwnFolder() throws Exception {
        // A serial of this form, unlike the GR300L ones, makes the app ask another server folder,
        // where even R0.7.6 counts as older.
        pair("R0.7.6", "2206000000000001");
        App.waitFor(activity, R.id.iv_new_dev_fw);
    }

    @Test
    public void osFirmwareIsDownloadedAndHandedToTheDfuServiceForTheBootloader() throws Exception {
        pair("R0.6.6", "GR300L0001ABCDEF");
        update();
        // A one-element array holds the match because the lambda cannot assign a local;
        // getNextStartedService takes each intent off the queue, so the DFU one is kept once seen.
        Intent[] dfu = new Intent[1];
        App.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(DfuService.class.getName())) {
                dfu[0] = started;
            }
            return dfu[0] != null;
        });
        // The DFU service gets an address that differs from the radar's connection address in its
        // last byte, and the file the app saved.
        assertEquals("F0:5E:CD:00:00:02", dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(activity.getFilesDir(), "dfu.zip");
        assertEquals(zip.getAbsolutePath(), ((Uri) dfu[0].getParcelableExtra(DfuBaseService.EXTRA_FILE_URI)).getPath());
        // The saved dfu.zip must match the served OS package byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/firmware/device/gardia/gardia_os_7.zip")), Files.readAllBytes(zip.toPath()));
    }

    @Test
    public void radarFirmwareIsWrittenInChunksAndTheUpdateCompletes() throws Exception {
        pair("R0.7.5", "GR300L0001ABCDEF");
        update();
        // The progress ring's inner edge lies 8 design units (of 360 across) inside its box.
        Canvas canvas = new Canvas();
        // The ring is drawn onto a bare canvas whose shadow records every arc drawn.
        activity.findViewById(R.id.sf_fw_upate_small_ring).draw(canvas);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // On a 320-pixel-wide screen: 8 * 320 / 360 is 2560 / 360, truncated by integer division
        // to 7, so the sixth arc's oval must start exactly at 7.
        assertEquals(8 * width / 360, shadowOf(canvas).getDrawnArc(5).oval.left, 0);
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.M_DownloadSuccessful).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The radar's own version turning to R0.7.6 shows the written image was taken up, not only
        // that the dialog showed.
        assertEquals("R0.7.6", radar.softwareVersion);
    }

    @Test
    public void radarReportingAFailedImageEndsInTheFailedDialog() throws Exception {
        pair("R0.7.5", "GR300L0001ABCDEF");
        // With flashFault the radar reports a failed image; the failed dialog's button leads back
        // to the device home and the version stays R0.7.5.
        radar.flashFault = true;
        update();
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.FailedToUpdate).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(activity, R.id.device_home_pager);
        assertEquals("R0.7.5", radar.softwareVersion);
    }

    @Test
    public void unreachableServerOffersNoUpdate() throws Exception {
        // Stopping the server before pairing makes the version check fail, so even the older
        // R0.6.5 gets no mark and no dialog.
        server.stop();
        pair("R0.6.5", "GR300L0001ABCDEF");
        App.waitFor(() -> DiscoverTest.text(activity, R.id.tv_device_battery).equals("77%"));
        App.waitFor(() -> false, 3000);
        assertFalse(activity.findViewById(R.id.iv_new_dev_fw).isShown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
