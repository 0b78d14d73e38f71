/*
 * Robolectric tests of the app's start. They check that the landing page shows the software
 * version and that the welcome page with its animated hint follows it. They also check that
 * exactly one Bluetooth adapter state receiver exists between App.launch() and App.close(). The
 * @After close ends every launch so that receiver counts do not carry over into the next test.
 */
package com.lanbeza.gardia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void end() {
        App.close();
    }

    @Test
    public void landingPageShowsVersionThenWelcomePageOpens() throws Exception {
        MainActivity activity = App.launch();
        // The version is read before any wait, while the landing page is still shown, and it
        // appears wrapped in braces.
        assertEquals("{ 1.8.91 }", ((TextView) activity.findViewById(R.id.tv_sw_ver)).getText().toString());

        App.waitFor(() -> activity.findViewById(R.id.tv_welcome) != null);
        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.tv_welcome)).getText().toString());
        // The drag hint must be an animated GifDrawable, not a still image.
        assertTrue(((ImageView) activity.findViewById(R.id.welcome_drag)).getDrawable() instanceof GifDrawable);
    }

    private static int bluetoothStateReceivers() {
        // Counts, through Robolectric's shadow of the application, the receivers registered for
        // Bluetooth adapter state changes.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size();
    }

    @Test
    public void bluetoothStateReceiverIsRegisteredOnceAndReleasedWhenTheAppEnds() throws Exception {
        App.launch();
        // A second registration on launch would give 2 here; after close, none may remain.
        assertEquals(1, bluetoothStateReceivers());
        App.close();
        assertEquals(0, bluetoothStateReceivers());
    }
}
