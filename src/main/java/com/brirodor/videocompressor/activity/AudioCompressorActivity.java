/*
 * Lets the user pick a sample rate, a bitrate and a container for one audio file, previews that
 * file in a JcPlayerView, and hands an ffmpeg-style argument array to PrograssActivity to run the
 * compression. onCreate reads a VidoeDetailsModel from the "path" extra and wires two
 * BubbleSeekBars and a RadioGroup whose listeners overwrite the bitrate, frequency and formateType
 * fields. The compress button opens a rename dialog, and its OK callback calls getCompress, which
 * builds the output path and command from those fields' current values. A banner loads only for
 * non-premium users with a connection, while radio changes feed a counter that decides when an
 * interstitial is tried.
 */
package com.brirodor.videocompressor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.brirodor.videocompressor.utils.SharedPrefs;
import com.brirodor.videocompressor.view.RadioGridGroup;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;
import com.google.android.gms.ads.AdView;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AudioCompressorActivity extends AppCompatActivity implements JcPlayerManagerListener, RadioGridGroup.OnClickRadioChange {


    /**
     * path is the input audio, mBaseFolderPath is the app's external files directory, and kept is
     * the storage root cut out of it in onCreate.
     */
    private String path, kept, mBaseFolderPath;
    /**
     * Duration from the model; getPrecentage divides progress by it, so both must be in the same
     * unit.
     */
    private long total_Time;
    /**
     * Defaults used for the command if the user never touches the matching control.
     */
    private String formateType = ".aac";
    private String bitrate = "64k";
    BubbleSeekBar bitRateSeek, frequencySeek;

    private RadioGridGroup radioGroupFreq, radioGroupBitrate;
    private String frequency = "44100";
    private JcPlayerView jcplayerView;
    private String[] complexCommand;
    /**
     * Created in getCompress but shown only by showWaitingDailogue, so that method must not run
     * before getCompress.
     */
    private Dialog dialog;
    private String filePath;
    private SharedPrefs sharedPrefs;
    /**
     * Counts ad-triggering clicks; see showAdmobIntrs for how it moves.
     */
    private int adsCounter = 0;
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_compressor);

        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Audio_Compressor_screen", this);

        bitRateSeek = findViewById(R.id.bitrateSeekbar);
        // Five labels for section indices 0 to 4; the listener below matches progress 0, 25, 50,
        // 75 and 100, which line up with these labels only when the bar runs 0 to 100 in four
        // equal sections.
        bitRateSeek.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                array.clear();
                array.put(0, "64K/Bit");
                array.put(1, "128K/Bit");
                array.put(2, "192K/Bit");
                array.put(3, "256K/Bit");
                array.put(4, "320K/Bit");
                return array;
            }
        });
        bitRateSeek.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                Log.d("ggg",i+"  "+v+"     "+b);

                // Only exact stop values change the bitrate; any other progress, for example 40,
                // keeps the last value.
                if (i == 0) {
                    bitrate = "64k";
                } else if (i == 25) {
                    bitrate = "128k";
                } else if (i == 50) {
                    bitrate = "192k";
                } else if (i == 75) {
                    bitrate = "256k";
                } else if (i == 100) {
                    bitrate = "320k";
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }
        });
        frequencySeek = findViewById(R.id.freqSeekbar);
        frequencySeek.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                array.clear();
                array.put(0, "22050 Hz");
                array.put(1, "32000 Hz");
                array.put(2, "44100 Hz");
                array.put(3, "48000 Hz");

                return array;
            }
        });
        frequencySeek.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                // With four labels the stops fall at thirds of 0 to 100, so the rounded values 33
                // and 67 are matched; any other value leaves frequency unchanged.
                if (i == 0) {
                    frequency = "22050";
                } else if (i == 33) {
                    frequency = "32000";
                } else if (i == 67) {
                    frequency = "44100";
                } else if (i == 100) {
                    frequency = "48000";
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }
        });



        mBaseFolderPath = this.getExternalFilesDir(null).getAbsolutePath();
        // Keeps everything before the first "/Android", so
        // /storage/emulated/0/Android/data/pkg/files becomes /storage/emulated/0; if the marker is
        // missing, indexOf returns -1 and substring throws.
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));

        jcplayerView = findViewById(R.id.jcplayerView);

        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        // The "path" extra must hold a VidoeDetailsModel; it supplies the preview, the input path
        // and the duration.
        VidoeDetailsModel m = (VidoeDetailsModel) getIntent().getExtras().getSerializable("path");
        String filePath = m.getPath();
        // A null path leaves the playlist empty, but path below still takes the null.
        if (filePath != null) {
            jcAudios.add(JcAudio.createFromFilePath(m.getDisplayName(), filePath));
        }

        jcplayerView.initPlaylist(jcAudios, this);
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        path = m.getPath();
        total_Time = m.getDuration();

        setUpRadioGroups();

        sharedPrefs = new SharedPrefs(this);

        // With no banner loaded, adView stays null, which showWaitingDailogue checks before
        // destroying it.
        if (!sharedPrefs.getPremium() && AdmobInterstitialClass.checkConnection(this)) {
            adView = AdmobInterstitialClass.loadBanner(this, findViewById(R.id.framlayoutAds));
        } else {
            findViewById(R.id.rlBanner).setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    private void setUpRadioGroups() {

        RadioGroup radioGroupFileType = findViewById(R.id.radioGroupFileType);
        // Preselects AAC to match the formateType default; every later change, even back to AAC,
        // counts toward showAdmobIntrs.
        radioGroupFileType.check(R.id.radioAAc);
        radioGroupFileType.setOnCheckedChangeListener((radioGroup, i) -> {
            showAdmobIntrs();
            switch (i) {
                case R.id.radioAAc:
                    formateType = ".aac";
                    break;
                case R.id.radioM4A:
                    formateType = ".m4a";
                    break;
            }
        });
    }

    /**
     * The counter climbs 0, 1, 2 over the first clicks; at 2 each click tries an interstitial, and
     * only a successful show moves it to 3, after which it only increases, so at most one
     * interstitial shows per activity instance.
     */
    private void showAdmobIntrs() {
        if (adsCounter == 2) {
            if (AdmobInterstitialClass.getDefaultInstance(AudioCompressorActivity.this).showInterstitialAd(AudioCompressorActivity.this)) {
                adsCounter = 3;
            }
        } else {
            adsCounter += 1;
        }
    }

    /**
     * Prefills the name with CA_ plus the 14-digit timestamp from getOutFileName; only OK starts
     * compression, and cancel does nothing.
     */
    public void onclikCompressAduio(View view)
    {
        Log.d("lll",bitrate+"  Frequency:   "+frequency+" Format Type:"+formateType);
        DialogUtils.createRenameDailog(this, "CA_"+getOutFileName(), new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String edit) {

                getCompress(edit);
            }

            @Override
            public void OnClickCancel() {

            }
        }).show();
    }



   /**
    * Builds the output file as name plus formateType inside the app's audio folder, then starts
    * PrograssActivity with the command and duration.
    */
   private void getCompress(String name) {
       dialog = DialogUtils.createCustomProgressDialog(this, false);


            File mediaStorageDir;
            // Android 11 and later write under the app's internal files directory; older versions
            // write under the shared root held in kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mediaStorageDir = new File(this.getFilesDir(), "Fast Video Compressor/Fast Audios");
            } else {
                mediaStorageDir = new File(kept, "Fast Video Compressor/Fast Audios");
            }
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            File csiTempFile = new File(mediaStorageDir.getAbsolutePath());
            csiTempFile.mkdirs();
            // Later steps run only if the folder exists after the mkdirs calls; otherwise nothing
            // starts and no error is shown.
            if (csiTempFile.exists() || csiTempFile.mkdir()) {
                String inFiles = path;
                // The extension chosen by the radio group sets the output container.
                String outiles = name + formateType;

                File destFile = new File(csiTempFile, outiles);
                Log.d("vj", filePath=destFile.getAbsolutePath().toString());
                filePath = destFile.getAbsolutePath();
                // -y overwrites an existing output, -ar sets the sample rate, -ac 2 forces stereo,
                // -ab sets the bitrate, and the output path comes last.
                complexCommand = new String[]{"-y", "-i", inFiles, "-ar", frequency, "-ac", "2", "-ab", bitrate,filePath};

                // PrograssActivity reads these keys; "type" tags the job as audio compression.
                Bundle bundle = new Bundle();
                bundle.putStringArray("command", complexCommand);
                bundle.putLong("time", total_Time);
                bundle.putString("type","compressor_audio");
                bundle.putString("input_file",filePath);
                bundle.putString("output_file", inFiles);

                startActivity(new Intent(AudioCompressorActivity.this, PrograssActivity.class).putExtras(bundle));
            }
    }




    /**
     * Locale.US keeps the digits ASCII; two calls in the same second return the same name, and -y
     * then overwrites the earlier file.
     */
    String getOutFileName() {
        return new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US).format(new Date());
    }


    /**
     * Releases the banner before showing the progress dialog; dialog is null until getCompress has
     * run.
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
     * Converts elapsed progress to a percentage, for example 30 of 120 gives 25.0; a zero duration
     * gives Infinity, or NaN at zero progress, because this is float division.
     */
    void getPrecentage(int Progress) {
        float time = Progress;
        float total_time = total_Time;


        float percentage = (time / total_time) * 100;
        ((MyApp) getApplicationContext()).getOnUpdateProgress().updateProgress(percentage);
    }

    @Override
    public void OnRadioButtonClick() {
        showAdmobIntrs();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Player callbacks are required by JcPlayerManagerListener but do nothing here.
     */
    @Override
    public void onPreparedAudio(JcStatus jcStatus) {

    }

    @Override
    public void onCompletedAudio() {

    }

    @Override
    public void onPaused(JcStatus jcStatus) {

    }

    @Override
    public void onContinueAudio(JcStatus jcStatus) {

    }

    @Override
    public void onPlaying(JcStatus jcStatus) {

    }

    @Override
    public void onTimeChanged(JcStatus jcStatus) {

    }

    @Override
    public void onStopped(JcStatus jcStatus) {

    }

    @Override
    public void onJcpError(Throwable throwable) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops preview playback when the screen leaves the foreground.
        jcplayerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, then dismisses a still-open progress dialog so its window is not
        // leaked past the activity.
        jcplayerView.kill();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task leaves MainActivity as the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
