/*
 * Shows the progress of a job run by ProgressService and sends the user to a result screen when it
 * ends. onCreate starts the service job chosen by the launch extras and registers a receiver for
 * three broadcast actions. Progress updates fill the bar and the percent label, and failure
 * returns to the main screen. Success runs on a background thread that, on Android 11+, copies a
 * file into a shared MediaStore folder, then opens the player or comparison screen alongside an
 * interstitial ad attempt. Destroying the activity unregisters the receiver, sends the service a
 * stop request and clears all notifications.
 */
package com.brirodor.videocompressor.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.brirodor.videocompressor.ProgressService;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.model.ImagePreviewModel;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.FacebookAdsInterstitialAd;
import com.brirodor.videocompressor.utils.MyApp;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class PrograssActivity extends AppCompatActivity {
    private SeekBar seekBar;
    private TextView txtProgress;
    /**
     * Launch extras, kept in a field because the success handler reads type, input_file and
     * output_file again after the job ends.
     */
    private Bundle bundle;
    private OnPrograssReceiver onPrograssReceiver;
    /**
     * App-specific external files directory, used only to derive kept.
     */
    private String mBaseFolderPath;

    /**
     * Part of the app's external files path before /Android, used as the root for the shared
     * Movies and Music paths handed to the next screens.
     */
    private String kept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prograss);
        txtProgress = findViewById(R.id.txtProgress);
        seekBar = findViewById(R.id.seekBar);
        // The seek bar only displays progress, so user touches are swallowed
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        AdmobInterstitialClass.refreshAd(PrograssActivity.this, findViewById(R.id.bannerContainer), null);
        mBaseFolderPath = getExternalFilesDir(null).getAbsolutePath();
        // For /storage/emulated/0/Android/data/<package>/files this yields /storage/emulated/0.
        // The path must contain /Android, or indexOf returns -1 and substring throws.
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));
        bundle = getIntent().getExtras();
        // Only compressor_qu uses the quality preset. Every other type, the cutters and audio
        // compression included, starts the FFmpeg job from the command array and the time extra.
        if (bundle.getString("type").equals("compressor_qu")) {
            ProgressService.startActionCompressor_Quality(this, bundle.getString("input_file"),
                    bundle.getString("output_file"), (VideoQuality) bundle.get("qua_type"));
        } else {
            ProgressService.startActionCompressor_Ffmpeg(this,
                    bundle.getStringArray(EXTRA_PRAMS_COMMAND), bundle.getLong(EXTRA_PRAMS_TIME));
        }

        // Registered here and unregistered in onDestroy, so broadcasts reach this screen only
        // while it exists.
        onPrograssReceiver = new PrograssActivity.OnPrograssReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action strings end in a space, and they must match the service's broadcast actions
        // character for character. Without the space, nothing would be received.
        intentFilter.addAction("GET_PROGRESS_FROM_SERVICE ");
        intentFilter.addAction("GET_SUCCESS_FROM_SERVICE ");
        intentFilter.addAction("GET_FAIL_FROM_SERVICE ");
        registerReceiver(onPrograssReceiver, intentFilter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale in ContextUtils.localName before any resources
        // load, so this screen follows the app's chosen language.
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    /**
     * Bundle keys for the FFmpeg command array and the long time value read in onCreate; callers
     * must put the extras under these same keys.
     */
    public static final String EXTRA_PRAMS_COMMAND = "command";
    public static final String EXTRA_PRAMS_TIME = "time";

    /**
     * Registered without a handler, so onReceive runs on the main thread; this is why the file
     * work on success is moved to a new thread.
     */
    private class OnPrograssReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GET_PROGRESS_FROM_SERVICE ")) {
                // A missing extra counts as 0. A value of 42 is shown as "42 %" and set directly
                // on the bar.
                int progress = intent.getIntExtra("com.brirodor.videocompressor.extra.PARAM.progress", 0);
                txtProgress.setText(progress + " %");
                seekBar.setProgress(progress);
            } else if (intent.getAction().equals("GET_SUCCESS_FROM_SERVICE ")) {
                // The moves copy whole files and would block the main thread, so they run here,
                // and each handler returns to the UI thread for ads and navigation. A type not
                // listed in the switch matches no case, and nothing happens.
                new Thread(() -> {
                    switch (bundle.getString("type")) {
                        case "compressor":
                        case "compressor_qu":
                            onSuccessGoTo(bundle.getString("output_file"), bundle.getString("input_file"));
                            break;
                        case "compressor_audio":
                            onSuccessGoToAudio(bundle.getString("output_file"), bundle.getString("input_file"));
                            break;
                        case "audio_cutter":
                            onSuccessGoToAudioCutter(bundle.getString("output_file"));
                            break;
                        case "video_cutter":
                            onSuccessGoToVideoCutter(bundle.getString("output_file"));
                            break;
                    }
                }).start();
            } else if (intent.getAction().equals("GET_FAIL_FROM_SERVICE ")) {
                // A failed job has no result to show, so the user goes back to a fresh main
                // screen.
                gotoMain();
            }
        }
    }

    /**
     * On Android 11+, the output is copied into Movies/Fast Video Compressor/Fast Videos. The
     * player then receives that new path, or the output's own path if the copy failed.
     */
    private void onSuccessGoToVideoCutter(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // Mirrors the RELATIVE_PATH set in moveFile, so the two strings must change
                // together. For example, a.mp4 becomes kept/Movies/Fast Video Compressor/Fast
                // Videos/a.mp4.
                String newPath = kept + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/Fast Videos" + File.separator + new File(path).getName();
                try {
                    if (moveFile(path))
                        path = newPath;
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
        try {
            // Asks the media scanner to index whichever path is now current; any error is ignored
            // so navigation still happens.
            addVideo(new File(path));
        } catch (Exception e) {
        }
        Intent intent = new Intent(PrograssActivity.this, VideoPlayerActivity.class);
        intent.putExtra("path_palyer", new VideoPlayerModel(new File(path).getName(), path, 0));
        runOnUiThread(() -> {
            // The ad is tried only when there is a connection and Unity Ads is initialized;
            // otherwise the player opens at once.
            if (AdmobInterstitialClass.checkConnection(getApplicationContext()) && UnityAds.isInitialized()) {
                // The loading overlay stays up until the ad starts or fails.
                findViewById(R.id.layoutAdsIntrs).setVisibility(View.VISIBLE);
                UnityAds.show(PrograssActivity.this, "Interstitial_Android", new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                        findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                        findViewById(R.id.viewBlackScreen).setVisibility(View.GONE);
                        // On failure the user still moves on, so a broken ad never leaves them on
                        // this screen.
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onUnityAdsShowStart(String s) {
                        findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                        // The black screen covers the activity while the ad plays.
                        findViewById(R.id.viewBlackScreen).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onUnityAdsShowClick(String s) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                        Log.d("fff", "onUnityAdsShowComplete");
                        // Requests the next interstitial now that this one has been used.
                        MyApp.loadUnityAd();
                        findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                        findViewById(R.id.viewBlackScreen).setVisibility(View.GONE);
                        // Navigation waits 700 ms after the overlays are hidden.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                finish();
                            }
                        }, 700);
                    }
                });
            } else {
                Log.d("fff", "Check=" + UnityAds.isInitialized());
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * On Android 11+, the cut audio is copied into Music/Fast Video Compressor/Fast Audios. The
     * player gets that path, or the cut file's own path if the copy failed. The next screen
     * opens from the interstitial helper's callback.
     */
    private void onSuccessGoToAudioCutter(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String newPath = kept + File.separator + Environment.DIRECTORY_MUSIC + File.separator + "Fast Video Compressor/Fast Audios" + File.separator + new File(path).getName();
            if (moveFileAudio(path))
                path = newPath;
        }
        Intent intent = new Intent(PrograssActivity.this, AudioPlayerActivity.class);
        intent.putExtra("path", new VideoPlayerModel("", path, 0));
        runOnUiThread(() -> {
            // Navigation happens only inside the helper's callback, so this activity stays open
            // until the helper calls back.
            FacebookAdsInterstitialAd.getDefaultInstance(PrograssActivity.this).showFbinterstistial(findViewById(R.id.layoutAdsIntrs), findViewById(R.id.viewBlackScreen), () -> {
                startActivity(intent);
                finish();
            });
        });

    }

    private void onSuccessGoTo(String output, String input) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11+ the file is moved into the shared Movies collection
            String newInput = kept + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/Fast Videos" + File.separator + new File(input).getName();
            // Here the source file, not the output, is moved, so the comparison screen gets the
            // original at its new shared location and the output at its own path.
            if (moveFile(input))
                input = newInput;
        }
        try {
            // The output is scanned where it is; errors are ignored.
            addVideo(new File(output));
        } catch (Exception e) {
        }
        Intent intent = new Intent(PrograssActivity.this, CompareActivity.class);
        // Pairs the original (input) with the compressed result (output).
        intent.putExtra("path", new ImagePreviewModel(input, output));
        // CLEAR_TOP removes any activities above an existing CompareActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        runOnUiThread(() -> {
            if (AdmobInterstitialClass.checkConnection(getApplicationContext()) && UnityAds.isInitialized()) {
                findViewById(R.id.layoutAdsIntrs).setVisibility(View.VISIBLE);
                UnityAds.show(PrograssActivity.this, "Interstitial_Android", new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                        findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                        findViewById(R.id.viewBlackScreen).setVisibility(View.GONE);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onUnityAdsShowStart(String s) {
                        findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                        findViewById(R.id.viewBlackScreen).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onUnityAdsShowClick(String s) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {

                        Log.d("fff", "onUnityAdsShowComplete");
                        MyApp.loadUnityAd();
                        findViewById(R.id.layoutAdsIntrs).setVisibility(View.GONE);
                        findViewById(R.id.viewBlackScreen).setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                finish();
                            }
                        }, 700);

                    }
                });
            } else {
                Log.d("fff", "Check=" + UnityAds.isInitialized());
                startActivity(intent);
                finish();
            }
        });

    }

    private void onSuccessGoToAudio(String output, String input) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Same Music path as the RELATIVE_PATH in moveFileAudio. Only the source audio is
            // moved, and the output path is passed unchanged.
            String newInput = kept + File.separator + Environment.DIRECTORY_MUSIC + File.separator + "Fast Video Compressor/Fast Audios" + File.separator + new File(input).getName();
            if (moveFileAudio(input))
                input = newInput;
        }
        Intent intent = new Intent(PrograssActivity.this, CompareActivity.class);
        intent.putExtra("path", new ImagePreviewModel(input, output));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // In this branch the comparison screen starts and this activity finishes before the ad is
        // requested on the UI thread.
        startActivity(intent);
        finish();
        runOnUiThread(() -> {
            AdmobInterstitialClass.getDefaultInstance(PrograssActivity.this).showInterstitialAd(PrograssActivity.this);
        });
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the task, so MainActivity becomes its only
     * activity.
     */
    void gotoMain() {
        Intent intent = new Intent(PrograssActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Exit confirmation, built on the first back press and reused afterwards.
     */
    Dialog dialog;

    @Override
    public void onBackPressed() {
        if (dialog == null) {
            dialog = DialogUtils.createProgressExitDialog(PrograssActivity.this, new DialogUtils.ConfirmDialogOnClickListener() {
                @Override
                public void onOKButtonOnClick() {
                    // Confirming runs the default back behavior, which finishes the activity;
                    // onDestroy then sends the service its stop request.
                    PrograssActivity.super.onBackPressed();
                }

                @Override
                public void onCancelButtonOnClick() {
                }
            });
        }
        // Keeps repeated back presses from showing the dialog again while it is already open.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Copies in 1 KB chunks through a MediaStore output stream. The source is deleted only after
     * the whole copy is flushed and closed, so any failure leaves the source in place and returns
     * false. It is only called on Android 11+, the only case where out gets set.
     */
    private boolean moveFile(String input) {
        OutputStream out = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(input).getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/" + "Fast Videos");
            Uri fileUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (fileUri != null) {
                try {
                    out = resolver.openOutputStream(fileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both streams close on every path (out through target), a failed copy included.
        try (InputStream in = new FileInputStream(input); OutputStream target = out) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            File deleteFile = new File(input);
            deleteFile.delete();
            return true;
        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
        }
        return false;
    }

    /**
     * Same copy-then-delete move as moveFile, but into the Audio collection under Music, with an
     * audio MIME type.
     */
    private boolean moveFileAudio(String input) {
        OutputStream out = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(input).getName());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "Fast Video Compressor/" + "Fast Audios");
            Uri fileUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (fileUri != null) {
                try {
                    out = resolver.openOutputStream(fileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both streams close on every path (out through target), a failed copy included.
        try (InputStream in = new FileInputStream(input); OutputStream target = out) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            File deleteFile = new File(input);
            deleteFile.delete();
            return true;
        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
        }
        return false;
    }

    public void addVideo(File file) {
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The whole cleanup is inside one try, so an exception at any step silently skips the
            // steps after it.
            unregisterReceiver(onPrograssReceiver);
            Log.d("TAG_SERV", "onDestroy: ");
            Intent stopService = new Intent(PrograssActivity.this, ProgressService.class);
            // The stop request is sent to the service as an intent action.
            stopService.setAction("stop_sevice");
            ContextCompat.startForegroundService(PrograssActivity.this, stopService);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancels every notification this app has posted.
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
    }
}
