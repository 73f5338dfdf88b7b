/*
 * Cuts a time range out of a chosen video and saves only its audio as an AAC file, with the
 * extension chosen by a radio group and the bitrate chosen by a seekbar. onCreate works out the
 * storage root and sets up the trimmer timeline, seekbar and format choice. The save button leads
 * through a rename dialog to getCompress, which builds the FFmpeg command and output path, stores
 * them in fields and hands them to PrograssActivity. The nested LongOperation runs that same
 * stored command and, on Android 11 and later, copies the output into the shared Music folder
 * through moveFile.
 */
package com.brirodor.videocompressor.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.interfaces.OnTrimVideoListener;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.brirodor.videocompressor.view.VideoTrimmerView;
import com.google.android.gms.ads.AdView;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class VideoToAudioActivity extends AppCompatActivity {
   private Uri selectedVideoUri;
    private String path;
    /**
     * Storage root above the app's external files folder, set in onCreate and used for output
     * paths on releases before Android 11.
     */
    private String kept;
    /**
     * Absolute path of the output file, set by getCompress and read later by LongOperation.
     */
    private String filePath;
    private Dialog dialog;
    private String mBaseFolderPath;
    private VideoTrimmerView k4LVideoTrimmer;
    private AdView adView;
    private Dialog dialogEx;
    /**
     * Length of the trimmed range in seconds, set by getCompress; getPrecentage divides by it.
     */
    private float result=0;
    private BubbleSeekBar mSeekbar;
    /**
     * FFmpeg arguments built by getCompress and shared with LongOperation.
     */
    private String[] complexCommand;
    /**
     * Extension appended to the output file name; it follows the radio group and starts as ".aac",
     * matching the button checked at start.
     */
    private String formateType=".aac";
    /**
     * Counts format changes so that showAdmobIntrs shows an interstitial only on a later change,
     * not the first.
     */
    private int adsCounter=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_audio);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        new Thread(() -> adView = AdmobInterstitialClass.refreshAdSmall(VideoToAudioActivity.this, findViewById(R.id.framlayoutAds) )).run();
        mBaseFolderPath = this.getExternalFilesDir(null).getAbsolutePath();
        // Keeps the part before "/Android", so "/storage/emulated/0/Android/data/x/files" gives
        // "/storage/emulated/0"; the path must contain "/Android" or substring throws.
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));

        init();
        setUpRadioGroups();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the locale from ContextUtils.localName, so resources load in
        // that language.
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    private void setUpRadioGroups() {
        final RadioGroup audioFomratType = findViewById(R.id.radioGroupFileType);
        audioFomratType.check(R.id.radioAAc);
        audioFomratType.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioAAc:
                    formateType = ".aac";
                    break;
             case R.id.radioM4A:
                    formateType = ".m4a";
                    break;

                default:
                    break;
            }
            showAdmobIntrs();


        });


    }

    private void showAdmobIntrs() {
        // The first two changes only count up to 2; the third tries the ad. If it shows, the
        // counter becomes 3 and then keeps rising, so it never equals 2 again. If it fails, the
        // counter stays 2 and the next change tries again.
        if (adsCounter == 2) {
            if (AdmobInterstitialClass.getDefaultInstance(this).showInterstitialAd(VideoToAudioActivity.this)) {
                adsCounter = 3;
            }
        } else {
            adsCounter++;
        }
    }

    void init() {
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Video_Cutter_screen", this);
        mSeekbar = findViewById(R.id.bitrateSeekbar);

        mSeekbar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {

            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                // Replaces the seekbar's own section labels with the five bitrates, in the order
                // that getCompress maps progress stops to.
                array.clear();
                array.put(0, "64K/Bit");
                array.put(1, "128K/Bit");
                array.put(2, "192K/Bit");
                array.put(3, "256K/Bit");
                array.put(4, "320K/Bit");
                return array;
            }
        });

        k4LVideoTrimmer = findViewById(R.id.timeLine);

        final Bundle bundle = getIntent().getExtras();


        // The caller passes a VidoeDetailsModel under the key "path"; without extras or that key,
        // this line throws.
        VidoeDetailsModel detailsModel = (VidoeDetailsModel) bundle.getSerializable("path");

        selectedVideoUri = Uri.parse(detailsModel.getPath());
        // The raw string is kept besides the parsed Uri and is later passed on as "input_file".
        path = detailsModel.getPath();


        k4LVideoTrimmer.setVideoURI(selectedVideoUri);

        try {
            // MediaPlayer.create returns null when it can't open the video, so the catch also
            // covers that case and the trimmer keeps its own maximum duration.
            MediaPlayer mediaPlayer = MediaPlayer.create(VideoToAudioActivity.this, selectedVideoUri);
            final int file_duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            k4LVideoTrimmer.setMaxDuration(file_duration);
        } catch (Exception e) {
            // ignored: the video could not be opened to read its duration
        }
        k4LVideoTrimmer.setOnTrimVideoListener(new OnTrimVideoListener() {
            @Override
            public void onTrimStarted() {

            }

            @Override
            public void getResult(final Uri uri) {

            }

            @Override
            public void cancelAction() {


            }

            @Override
            public void onError(final String message) {


            }
        });
        k4LVideoTrimmer.setOnK4LVideoListener(() -> {
        });
        k4LVideoTrimmer.setVideoInformationVisibility(true);
    }


    public void onclickSave(View view) {

        // The default name is "VA_" followed by a 14-digit timestamp from getOutFileName.
        final String name = "VA_" + getOutFileName();

        DialogUtils.createRenameDailog(this, name, new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String fileName) {
                getCompress(fileName);
            }

            @Override
            public void OnClickCancel() {
                // Cancelling the rename still saves, with the default name.
                getCompress(name);
            }
        }).show();
    }

    private void getCompress(String fileName) {
        dialog = DialogUtils.createCustomProgressDialog(VideoToAudioActivity.this, true);

        final File targetFile;

        // From Android 11 the file is first written to app-private storage, and LongOperation
        // later copies it to shared storage; before that it goes straight under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            targetFile = new File(getFilesDir(), "Fast Video Compressor/Fast Audios");
        } else {
            targetFile = new File(kept,
                    "Fast Video Compressor/Fast Audios");
        }

        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        final File direct = new File(targetFile.getAbsolutePath());

        direct.mkdirs();
        // Only builds and starts the job if the folder exists or can be made; otherwise nothing
        // happens.
        if (direct.exists() || direct.mkdir()) {

            final String input_Path = selectedVideoUri.getPath();
            final File dest_file = new File(direct, fileName + formateType);

            filePath = dest_file.getAbsolutePath();

            k4LVideoTrimmer.onSaveClicked();
            final int startPosition = k4LVideoTrimmer.getmStartPosition();
            final int endPosition = k4LVideoTrimmer.getmEndPosition();


            // Seconds with their fraction: a start of 1500 and an end of 4900 give "-ss 1.5" and
            // "-t 3.4".
            final float sdur = startPosition / 1000f;



            // Stored in the field as well, so that getPrecentage can turn processed milliseconds
            // into a percentage.
            final float result = (endPosition - startPosition) / 1000f;

            this.result = result;
            // "-ss" comes before "-i", so FFmpeg seeks in the input. "-map 0:a" keeps only the
            // audio streams, encoded as AAC (what both .aac and .m4a hold) at the bitrate of the
            // seekbar's stop (0, 25, 50, 75 or 100). "-y" overwrites an existing file of the same
            // name.
            String bitrate = new String[]{"64k", "128k", "192k", "256k", "320k"}[mSeekbar.getProgress() / 25];
            complexCommand = new String[]{"-ss", "" + sdur, "-y", "-i", input_Path, "-preset", "ultrafast", "-t", "" + result, "-map", "0:a", "-c:a", "aac", "-b:a", bitrate, filePath};

            Bundle bundle = new Bundle();
            bundle.putStringArray("command", complexCommand);
            // Expected duration in milliseconds.
            bundle.putLong("time", endPosition - startPosition);
            // Marks the job as an audio cut for the progress screen, which gets both the input and
            // output paths.
            bundle.putString("type", "audio_cutter");
            bundle.putString("input_file", path);
            bundle.putString("output_file", filePath);
            startActivity(new Intent(VideoToAudioActivity.this, PrograssActivity.class).putExtras(bundle));
        }


    }
    String getOutFileName() {

        // Day, month, year, hour, minute and second as 14 digits, with US digits whatever the
        // locale.
        final SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);

        return s.format(new Date());

    }


    /**
     * Needs getCompress to have run first, since that is where dialog is created. The banner is
     * paused and destroyed before the progress dialog appears.
     */
    void showWaitingDailogue() {

        if (adView != null) {
            adView.pause();
            adView.destroy();
            adView = null;

        }
        dialog.show();

    }



    void getPrecentage(final int duration) {
        Log.d("TIME_RESUSS",""+result);
        // Percentage of processed time over expected time: with a 3.4 second range, 1700 ms done
        // gives 1700 / 3400 * 100 = 50.
        final float per = ((float) duration / (this.result *1000) * 100);
        ((MyApp) getApplicationContext()).getOnUpdateProgress().updateProgress(per);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still showing, so it does not stay attached to the destroyed window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs the stored complexCommand off the main thread and acts on FFmpeg's return code, where 0
     * means success.
     */
    private class LongOperation extends AsyncTask<Void, Void, Integer> {


        @Override
        protected Integer doInBackground(final Void... params) {
            return FFmpeg.execute(complexCommand);
        }

        // runs on the UI thread
        @Override
        protected void onPostExecute(final Integer result) {

            if (result == 0) {
                String audioPath = filePath;


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    // Points at where moveFile puts the copy, under the storage root's Music
                    // folder, and not at the private file that moveFile deletes.
                    audioPath =
                            kept + File.separator + Environment.DIRECTORY_MUSIC + File.separator + "Fast Video Compressor/Fast Audios"
                                    + File.separator + new File(filePath).getName();
                    moveFile(filePath);
                }


                startActivity(new Intent(VideoToAudioActivity.this, AudioPlayerActivity.class).putExtra("path", new VideoPlayerModel("", audioPath, 0)));

                // The interstitial is shown after the player starts and this screen finishes.
                finish();
                AdmobInterstitialClass.getDefaultInstance(VideoToAudioActivity.this).showInterstitialAd(VideoToAudioActivity.this);
            } else {
                Toast.makeText(VideoToAudioActivity.this, "This Audio Can't be Cut", Toast.LENGTH_SHORT).show();
                // On any non-zero code, returns to MainActivity as the only activity in a fresh
                // task.
                gotoMain();
            }
        }
    }

    /**
     * Copies the file into the shared Music folder through MediaStore and deletes the original.
     * @param mFilePath
     */
    private void moveFile(String mFilePath) {

        OutputStream fos = null;

        // The output stream only exists on Android 11 and later, and LongOperation calls this
        // method only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(mFilePath).getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "Fast Video Compressor/Fast Audios");
            // RELATIVE_PATH puts the new MediaStore entry in Music/Fast Video Compressor/Fast
            // Audios, named after the source file.
            Uri audioUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (audioUri != null) {
                try {
                    fos = resolver.openOutputStream(audioUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

        try {
            // Copies 1 KB at a time; the source file is deleted only after the copy is flushed and
            // closed, so an exception on the way leaves it in place and is only logged.
            InputStream in = new FileInputStream(mFilePath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            in.close();

            fos.flush();
            fos.close();
            new File(mFilePath).delete();


        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
        }
    }

    public void addAudio(File saveFile) {

        // Registers the file by absolute path in the DATA column, titled with the app name.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Audio.Media.TITLE, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DATA, saveFile.getAbsolutePath());
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    void gotoMain() {
        final Intent p = new Intent(VideoToAudioActivity.this, MainActivity.class);
        // Clearing the task and starting a new one leaves MainActivity alone on the back stack, so
        // Back can't return to this screen.
        p.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(p);
        finish();
    }
}
