package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg, written from the app's calls. It runs the system ffmpeg
 * binary with the same argument list, asks it for machine-readable progress on stdout and feeds
 * the output time to the statistics callback while it runs. Its log goes to logcat.
 */
public class FFmpeg {

    /**
     * Returned by execute when cancel() ended the run.
     */
    private static final int RETURN_CODE_CANCEL = 255;

    private static Process process;
    private static boolean cancelled;

    /**
     * Runs ffmpeg with the given arguments and blocks until it ends. Returns its exit code, 0 on
     * success.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        Process running;
        synchronized (FFmpeg.class) {
            cancelled = false;
            try {
                running = new ProcessBuilder(command).start();
            } catch (IOException e) {
                Log.e("mobile-ffmpeg", "Cannot run ffmpeg", e);
                return 1;
            }
            process = running;
        }
        Thread log = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(running.getErrorStream()))) {
                for (String line; (line = err.readLine()) != null; ) {
                    Log.d("mobile-ffmpeg", line);
                }
            } catch (IOException ignored) {
                // the process went away
            }
        });
        log.start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                // "out_time_us=5000000" is the output time in microseconds ("N/A" before the first frame).
                if (line.startsWith("out_time_us=") && !line.endsWith("N/A")) {
                    Config.statistics(new Statistics((int) (Long.parseLong(line.substring(12)) / 1000)));
                }
            }
        } catch (IOException ignored) {
            // the process went away
        }
        int rc;
        try {
            rc = running.waitFor();
            log.join();
        } catch (InterruptedException e) {
            running.destroy();
            Thread.currentThread().interrupt();
            rc = RETURN_CODE_CANCEL;
        }
        synchronized (FFmpeg.class) {
            process = null;
            return cancelled ? RETURN_CODE_CANCEL : rc;
        }
    }

    /**
     * Ends the running execution, if any; its execute call then returns RETURN_CODE_CANCEL.
     */
    public static synchronized void cancel() {
        if (process != null) {
            cancelled = true;
            process.destroy();
        }
    }
}
