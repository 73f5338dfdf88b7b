/*
 * Re-encodes a video to H.264 by running the system ffmpeg on a worker thread, unlike
 * LightCompressor itself, which encodes with Android's MediaCodec and needs no external binary. A
 * content uri is first copied to a cache file. An ffprobe pass reads the duration and bitrate, and
 * ffmpeg's -progress lines become percentages posted to the main looper along with the other
 * callbacks. The static process and the cancelled flag are shared with cancel() under the class
 * lock.
 */
package com.abedelazizshe.lightcompressorlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.abedelazizshe.lightcompressorlibrary.config.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LightCompressor's VideoCompressor, written from the app's calls. It re-encodes the
 * video as H.264 with the system ffmpeg on a background thread, at a bitrate taken from the
 * Configuration (or a share of the source bitrate for its VideoQuality) and at its frame rate, and
 * reports to the listener on the main thread.
 */
public class VideoCompressor {

    private static final long MIN_BITRATE = 2000000;

    private static Process process;
    private static boolean cancelled;

    /**
     * Compresses srcPath, or srcUri when srcPath is null (a file or content uri), into destPath.
     * With a streamableFile the result goes there instead, with its index at the front.
     */
    public static void start(Context context, Uri srcUri, String srcPath, String destPath, String streamableFile,
                             CompressionListener listener, Configuration configuration) {
        Handler main = new Handler(Looper.getMainLooper());
        synchronized (VideoCompressor.class) {
            cancelled = false;
        }
        new Thread(() -> {
            main.post(listener::onStart);
            File copy = null;
            try {
                String source = srcPath;
                if (source == null && "file".equals(srcUri.getScheme())) {
                    source = srcUri.getPath();
                } else if (source == null) {
                    copy = File.createTempFile("source", null, context.getCacheDir());
                    try (InputStream in = context.getContentResolver().openInputStream(srcUri);
                         OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    source = copy.getPath();
                }
                compress(source, destPath, streamableFile, configuration, listener, main);
            } catch (IOException e) {
                main.post(() -> listener.onFailure(String.valueOf(e.getMessage())));
            } finally {
                if (copy != null) {
                    copy.delete();
                }
            }
        }).start();
    }

    /**
     * Ends a running compression; its listener then gets onCancelled.
     */
    public static synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    private static void compress(String source, String destPath, String streamableFile, Configuration configuration,
                                 CompressionListener listener, Handler main) throws IOException {
        // "duration=12.345000" and "bit_rate=1234567" of the source container
        double durationMs = 0;
        long sourceBitrate = 0;
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration,bit_rate",
                "-of", "default=noprint_wrappers=1", source).redirectErrorStream(true).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(probe.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("duration=") && !line.endsWith("N/A")) {
                    durationMs = Double.parseDouble(line.substring(9)) * 1000;
                } else if (line.startsWith("bit_rate=") && !line.endsWith("N/A")) {
                    sourceBitrate = Long.parseLong(line.substring(9));
                }
            }
        }
        if (configuration.isMinBitrateCheckEnabled() && sourceBitrate <= MIN_BITRATE) {
            main.post(() -> listener.onFailure("The source bitrate is at most 2 Mbps, too low to compress"));
            return;
        }
        long bitrate = configuration.getVideoBitrate() != null ? configuration.getVideoBitrate()
                : (long) (sourceBitrate * configuration.getQuality().bitrateShare);

        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1",
                "-y", "-i", source, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-b:v", String.valueOf(bitrate), "-c:a", "copy"));
        if (configuration.getFrameRate() != null) {
            command.addAll(Arrays.asList("-r", String.valueOf(configuration.getFrameRate())));
        }
        if (streamableFile != null) {
            command.addAll(Arrays.asList("-movflags", "+faststart", streamableFile));
        } else {
            command.add(destPath);
        }
        Process running;
        synchronized (VideoCompressor.class) {
            if (cancelled) {
                main.post(listener::onCancelled);
                return;
            }
            running = new ProcessBuilder(command).start();
            process = running;
        }
        String[] lastError = {""};
        Thread errors = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(running.getErrorStream()))) {
                for (String line; (line = err.readLine()) != null; ) {
                    lastError[0] = line;
                }
            } catch (IOException ignored) {
                // the process went away
            }
        });
        errors.start();
        double total = durationMs;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                // "out_time_us=5000000" is the output time in microseconds
                if (line.startsWith("out_time_us=") && !line.endsWith("N/A") && total > 0) {
                    float percent = (float) Math.min(100, Long.parseLong(line.substring(12)) / 10.0 / total);
                    main.post(() -> listener.onProgress(percent));
                }
            }
        }
        int rc;
        try {
            rc = running.waitFor();
            errors.join();
        } catch (InterruptedException e) {
            running.destroy();
            Thread.currentThread().interrupt();
            rc = -1;
        }
        boolean wasCancelled;
        synchronized (VideoCompressor.class) {
            process = null;
            wasCancelled = cancelled;
        }
        if (wasCancelled) {
            main.post(listener::onCancelled);
        } else if (rc == 0) {
            main.post(listener::onSuccess);
        } else {
            main.post(() -> listener.onFailure(lastError[0]));
        }
    }
}
