package gif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native part of android-gif-drawable (its libpl_droidsonroids_gif.so is built
 * for Android devices only). Robolectric shadow of pl.droidsonroids.gif.GifInfoHandle: the GIF is
 * decoded with the JDK's ImageIO and its frames are drawn into the library's bitmap, so
 * GifDrawable works on the JVM. Only the members that GifDrawable's resource path calls.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final int FRAME_DELAY_MS = 100;

    private static final class Gif {
        final List<BufferedImage> frames = new ArrayList<>();
        int next;
    }

    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    /** The native library is not loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        in.getChannel().position(offset);
        Gif gif = new Gif();
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(stream);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                gif.frames.add(reader.read(i));
            }
        }
        long handle = HANDLES.incrementAndGet();
        GIFS.put(handle, gif);
        return handle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return GIFS.get(handle).frames.get(0).getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return GIFS.get(handle).frames.get(0).getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return GIFS.get(handle).frames.size();
    }

    /** Draws the next frame; returns the delay before the one after, or -1 for a still image. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        Gif gif = GIFS.get(handle);
        BufferedImage frame = gif.frames.get(gif.next);
        int w = Math.min(frame.getWidth(), bitmap.getWidth());
        int h = Math.min(frame.getHeight(), bitmap.getHeight());
        int[] pixels = frame.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        gif.next = (gif.next + 1) % gif.frames.size();
        return gif.frames.size() > 1 ? FRAME_DELAY_MS : -1;
    }

    @Implementation
    protected static void free(long handle) {
        GIFS.remove(handle);
    }
}
