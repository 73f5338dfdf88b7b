package com.brirodor.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests and the start example: the device's media store, started
 * activities and services, looper idling, and media files made and measured with Debian's ffmpeg.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media store stand-in, as the device has it. */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** The storage root the app derives from its external files dir ("kept" in the code). */
    public static File root() {
        String base = app().getExternalFilesDir(null).getAbsolutePath();
        return new File(base.substring(0, base.indexOf("/Android")));
    }

    /** Starts the activity that the app asked for last, as the device would, and checks its class. */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets real time and the main looper's clock run together until the condition holds, failing
     * after the given time: background work runs on real threads, delayed posts on the looper.
     */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a command (ffmpeg, ffprobe) and returns its standard output, failing on a non-zero exit. */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            assertEquals(Arrays.toString(command), 0, process.waitFor());
            return out.toString().trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a media file with ffmpeg from lavfi sources, e.g. "-f lavfi -i testsrc=...". */
    public static File ffmpeg(File out, String... args) {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        run(command.toArray(new String[0]));
        return out;
    }

    /** One ffprobe field of the first stream of the given type ("v" or "a"), e.g. "width". */
    public static String probe(File file, String stream, String field) {
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=" + field,
                "-of", "default=nw=1:nk=1", file.getAbsolutePath());
    }

    /** Gives Robolectric's MediaMetadataRetriever the real facts of a file, as the device reads them. */
    public static void feedMetadata(File file) {
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        String duration = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "default=nw=1:nk=1", file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(duration) * 1000)));
        String width = probe(file, "v", "width");
        if (!width.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    probe(file, "v", "height"));
        }
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO,
                probe(file, "a", "codec_type").isEmpty() ? null : "yes");
    }

    /** Draws an activity's window at 480x800 into a PNG file. */
    public static File screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
