package com.lanbeza.gardia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;

import firmware.FirmwareServer;

/**
 * The start: with the firmware server stand-in up, launches the app under Robolectric as
 * Android's launcher does, waits through the landing page and writes what the screen shows to a
 * PNG (-Dscreen=path, default target/screen.png). Not part of the test suite: run it as the
 * README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FirmwareServer server = FirmwareServer.start(URI.create(System.getProperty("gardia.ota.server")).getPort(), Paths.get("stubs/firmware"));
        App.phone(false);
        MainActivity activity = App.launch();
        App.waitFor(() -> activity.findViewById(R.id.tv_welcome) != null);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
        App.close();
        server.stop();
    }
}
