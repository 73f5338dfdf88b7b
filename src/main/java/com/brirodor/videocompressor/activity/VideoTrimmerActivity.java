/*
 * Lets the user pick a start and an end point in a video and turns that range into an FFmpeg
 * command. onCreate reads the video path from the "path" extra and sets up the trimmer view with
 * the video and its duration. onclickSave then asks for a file name, and getCompress builds the
 * output path and the command and hands both, with the clip length, to PrograssActivity.
 * getFFMPEGCommandRun runs the same stored command on a worker thread and opens the player on
 * success. The fields complexCommand, filePath, outFileName and result carry values from
 * getCompress to those later steps, so getCompress must run first.
 */
package com.brirodor.videocompressor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.interfaces.OnK4LVideoListener;
import com.brirodor.videocompressor.interfaces.OnTrimVideoListener;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.brirodor.videocompressor.view.VideoTrimmerView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoTrimmerActivity extends AppCompatActivity {

    /**
     * Shows the preview and supplies the start and end positions, in milliseconds, that
     * getCompress reads.
     */
    private VideoTrimmerView k4LVideoTrimmer;
    private Uri mSrc;


    private ProgressDialog progressBarDialog;
    private Dialog dialog;
    private String outFileName;
    private String mBaseFolderPath;
    /**
     * Clip length in seconds, set by getCompress; getPrecentage turns it back into milliseconds.
     */
    private float result = 0;
    private Dialog dialogEx;
    private AdmobInterstitialClass admobInterstitialClass;
    private String[] complexCommand;
    private String filePath;

    private AdView adView;
    /**
     * Shared storage root worked out in onCreate; output folders and the post-copy path are built
     * under it.
     */
    private String kept;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);
        findViewById(R.id.imgBack).setOnClickListener(view -> {
            finish();
        });
        mBaseFolderPath = getExternalFilesDir(null).getAbsolutePath();

        // run() is called rather than start(), so the ad refresh runs here on the calling thread
        // before init().
        new Thread(() -> adView = AdmobInterstitialClass.refreshAdSmall(this, findViewById(R.id.framlayoutAds))).run();

        // getExternalFilesDir has the form root/Android/data/package/files, so cutting at
        // "/Android" leaves the root; for example "/storage/emulated/0/Android/data/app/files"
        // gives "/storage/emulated/0".
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));
        init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so resources resolve in the app's chosen locale.
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    void init() {
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Video_Cutter_screen", this);
        k4LVideoTrimmer = findViewById(R.id.timeLine);
        Intent extraIntent = getIntent();
        Bundle b = extraIntent.getExtras();
        // The caller must put a VidoeDetailsModel under "path"; its path is parsed to the Uri for
        // playback and also kept as a string for the progress screen.
        VidoeDetailsModel model = (VidoeDetailsModel) b.getSerializable("path");
        mSrc = Uri.parse(model.getPath());
        path = model.getPath();
        progressBarDialog = new ProgressDialog(this);
        progressBarDialog.setTitle("Video is Cutting ...");
        progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBarDialog.setProgress(0);
        progressBarDialog.setCancelable(false);
        // Cancel stops the running FFmpeg session as well as closing the dialog.
        progressBarDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FFmpeg.cancel();
                progressBarDialog.dismiss();
            }
        });
        k4LVideoTrimmer.setVideoURI(mSrc);
        // MediaPlayer.create returns null when the source can't be opened, so getDuration then
        // throws; the catch leaves the trimmer without a max duration instead of crashing.
        try {
            MediaPlayer mp = MediaPlayer.create(this, mSrc);
            int duration = mp.getDuration();
            mp.release();
            k4LVideoTrimmer.setMaxDuration(duration);
        } catch (Exception ignored) {

        }

        // The trim and prepare callbacks do nothing here; saving goes through onclickSave instead.
        k4LVideoTrimmer.setOnTrimVideoListener(new OnTrimVideoListener() {
            @Override
            public void getResult(Uri uri) {

            }

            @Override
            public void cancelAction() {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onTrimStarted() {

            }
        });

        k4LVideoTrimmer.setOnK4LVideoListener(new OnK4LVideoListener() {
            @Override
            public void onVideoPrepared() {

            }
        });
        k4LVideoTrimmer.setVideoInformationVisibility(true);
    }

    /**
     * Suggests "VC_" plus the 14-digit timestamp from getOutFileName; cancelling the rename dialog
     * still saves, under that suggested name.
     */
    public void onclickSave(View view) {
        String n = "VC_" + getOutFileName();
        DialogUtils.createRenameDailog(VideoTrimmerActivity.this, n, new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String s) {
                getCompress(s);
            }

            @Override
            public void OnClickCancel() {
                getCompress(n);
            }
        }).show();
    }

    private void getCompress(String fileNameNew) {
        // Created here but shown only by showWaitingDailogue; onDestroy dismisses it.
        dialog = DialogUtils.createCustomProgressDialog(this, false);
        File creatMoveFile;
        // On Android 11 and up the output goes to app-private storage first and moveFile can later
        // copy it into Movies through MediaStore; older versions write straight under the shared
        // root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            creatMoveFile = new File(getFilesDir(), "Fast Video Compressor/Fast Videos");
        } else {
            creatMoveFile = new File(kept, "Fast Video Compressor/Fast Videos");
        }
        if (!creatMoveFile.exists()) {
            creatMoveFile.mkdirs();
        }
        File dir = new File(creatMoveFile.getAbsolutePath());
        dir.mkdirs();

        if (dir.exists() || dir.mkdir()) {

            String oldFilePath = mSrc.getPath();
            String extention;
            if (oldFilePath != null) {
                try {
                    // For "/sd/clip.mov" this gives ".mov"; a path with no dot makes lastIndexOf
                    // return -1, substring(-1) throws, and ".mp4" is used.
                    extention = oldFilePath.substring(oldFilePath.lastIndexOf("."));
                } catch (StringIndexOutOfBoundsException e) {
                    extention = ".mp4";
                }
            } else {
                extention = ".mp4";
            }
            File file = new File(dir, fileNameNew + extention);
            // WebM and MKV sources get an .mp4 output name; they fall into the re-encode branch
            // below, which writes MPEG-4 video.
            if (extention.equals(".webm") || extention.equals(".mkv")) {
                file = new File(dir, fileNameNew + ".mp4");
            }

            outFileName = fileNameNew + extention;
            filePath = file.getAbsolutePath();
            k4LVideoTrimmer.onSaveClicked();
            int endposition = k4LVideoTrimmer.getmEndPosition();
            int startPosition = k4LVideoTrimmer.getmStartPosition();

            // Positions are in milliseconds, passed as seconds with their fraction. For example,
            // start 2,700 and end 8,600 give "-ss 2.7" and "-t 5.9".
            float tt = (endposition - startPosition) / 1000f;

            result = tt;
            // These four containers are re-encoded: MPEG-4 video at 2097152 bit/s, audio at 48000
            // bit/s in stereo at 22050 Hz, ultrafast preset, and -y to overwrite. Any other
            // extension takes the stream-copy branch, which cuts without re-encoding and keeps the
            // source codecs. In both branches -ss comes before -i, so the input is seeked before
            // decoding.
            if (extention.equals(".webm") || extention.equals(".mkv") || extention.equals(".m4v") || extention.equals(".mov")) {
                complexCommand = new String[]{"-ss", "" + startPosition / 1000f, "-y", "-i", oldFilePath, "-preset", "ultrafast", "-t", "" + tt, "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-strict", "-2", filePath};
            } else {
                complexCommand = new String[]{"-ss", "" + startPosition / 1000f, "-t", "" + tt, "-i", oldFilePath, "-async", "1", "-vcodec", "copy", "-acodec", "copy", "-strict", "-2", filePath};
            }

            // The progress screen gets everything as extras: the command, the clip length, the job
            // type and both file paths.
            Bundle bundle = new Bundle();
            bundle.putStringArray("command", complexCommand);
            // The clip length is passed in milliseconds.
            bundle.putLong("time", endposition - startPosition);
            bundle.putString("type", "video_cutter");
            bundle.putString("input_file", path);
            bundle.putString("output_file", filePath);
            startActivity(new Intent(VideoTrimmerActivity.this, PrograssActivity.class).putExtras(bundle));
        }

    }

    /**
     * Runs complexCommand on a single-thread executor. On success below Android 11 the player gets
     * filePath directly. On 11 and up the file is first copied into the shared Movies folder, and
     * the player gets that path rebuilt from kept. A non-zero code returns to MainActivity in a
     * cleared task.
     */
    private void getFFMPEGCommandRun() {
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            int rc = FFmpeg.execute(complexCommand);

            // 0 is FFmpeg's success return code
            if (rc == 0) {

                String fileSave = filePath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    fileSave = kept + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/Fast Videos" + File.separator + new File(filePath).getName();
                    moveFile(filePath);
                }

                Intent intent = new Intent(VideoTrimmerActivity.this, VideoPlayerActivity.class);
                intent.putExtra("path_palyer", new VideoPlayerModel(outFileName, fileSave, 0));
                startActivity(intent);
                finish();
                // The interstitial is shown on the main looper, because this lambda runs on the
                // executor thread.
                handler.post(() -> {
                    AdmobInterstitialClass.getDefaultInstance(VideoTrimmerActivity.this).showInterstitialAd(VideoTrimmerActivity.this);
                });

            } else {
                gotoMain();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void moveFile(String videoPath) {
        OutputStream fos = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(videoPath).getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/Fast Videos");

            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                if (videoUri != null) {
                    fos = resolver.openOutputStream(videoUri);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            InputStream in = new FileInputStream(videoPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            in.close();

            fos.flush();
            fos.close();

            // The private copy is deleted only after the stream was flushed and closed, so a copy
            // that throws leaves it in place.
            new File(videoPath).delete();
        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
        }
    }

    String getOutFileName() {
        // Gives 14 digits, day first and seconds last; Locale.US keeps the digits ASCII whatever
        // the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        Date now = new Date();
        return formatter.format(now);
    }

    /**
     * Frees the banner ad before showing progress; dialog is null until getCompress creates it, so
     * getCompress must have run first.
     */
    void showWaitingDailogue() {
        if (adView != null) {
            adView.pause();
            adView.destroy();
            adView = null;
        }
        dialog.show();
    }

    /**
     * result is in seconds, so it is scaled to milliseconds before dividing. For example, result
     * 5.9 gives 5900, and cuurentTime 2950 gives 50%, which is passed to MyApp's progress
     * listener.
     */
    void getPrecentage(int cuurentTime) {
        Log.d("TIME_RESUSS", result + "");
        float totalMillis = result * 1000;
        float percent = (cuurentTime / totalMillis) * 100;
        ((MyApp) getApplicationContext()).getOnUpdateProgress().updateProgress(percent);
    }

    /**
     * Registers the file with MediaStore through the DATA column under a fixed title, returning
     * the new row's Uri, or null if the insert fails.
     */
    public Uri addVideo(File videoFile) {
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.TITLE, "My video title");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());

        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void gotoMain() {
        Intent intent = new Intent(VideoTrimmerActivity.this, MainActivity.class);
        // Clearing the task means back cannot return to this screen after a failed run.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }


}
