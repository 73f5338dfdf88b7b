package com.brirodor.videocompressor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.Constant;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cuts the span between a start and an end bar out of an audio file. The command is run by
 * PrograssActivity as an "audio_cutter" job, which writes into the same "Fast Audios" folder that
 * VideoToAudioActivity uses.
 */
public class AudioCutterActivity extends AppCompatActivity {

    private VidoeDetailsModel model;
    private String mBaseFolderPath;
    private String kept;
    private String filePath;
    private String[] complexCommand;
    private SeekBar seekBarStart, seekBarEnd;
    private TextView txtStartTime, txtEndTime;
    /**
     * Start and end of the span, in milliseconds.
     */
    private int mStartPosition, mEndPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        AdmobInterstitialClass.refreshAdSmall(this, findViewById(R.id.framlayoutAds));
        mBaseFolderPath = getExternalFilesDir(null).getAbsolutePath();
        // The part of the app-specific storage path before "/Android" is the shared storage root.
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));
        init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    void init() {
        // The launching intent carries a VidoeDetailsModel under "path", with the duration in
        // milliseconds.
        model = (VidoeDetailsModel) getIntent().getExtras().getSerializable("path");
        int duration = (int) model.getDuration();

        ((TextView) findViewById(R.id.txtAudioName)).setText(model.getDisplayName());
        ((TextView) findViewById(R.id.txtAudioDuration)).setText(Constant.formatDuration(duration));
        seekBarStart = findViewById(R.id.seekBarStart);
        seekBarEnd = findViewById(R.id.seekBarEnd);
        txtStartTime = findViewById(R.id.txtStartTime);
        txtEndTime = findViewById(R.id.txtEndTime);

        // The whole track is selected at first.
        mStartPosition = 0;
        mEndPosition = duration;
        seekBarStart.setMax(duration);
        seekBarEnd.setMax(duration);
        seekBarStart.setProgress(0);
        seekBarEnd.setProgress(duration);

        seekBarStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end.
                if (progress > mEndPosition) {
                    seekBar.setProgress(mEndPosition);
                    return;
                }
                mStartPosition = progress;
                updateTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarEnd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The end never goes before the start.
                if (progress < mStartPosition) {
                    seekBar.setProgress(mStartPosition);
                    return;
                }
                mEndPosition = progress;
                updateTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateTimes();
    }

    private void updateTimes() {
        txtStartTime.setText(Constant.formatDuration(mStartPosition));
        txtEndTime.setText(Constant.formatDuration(mEndPosition));
    }

    /**
     * OK with an empty name cuts under the default "AC_" name.
     */
    public void onclickSave(View view) {
        final String name = "AC_" + getOutFileName();

        DialogUtils.createRenameDailog(this, name, new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String fileName) {
                getCut(fileName);
            }

            @Override
            public void OnClickCancel() {
                getCut(name);
            }
        }).show();
    }

    private void getCut(String fileName) {
        final File targetFile;
        // On API 30 and later, the output goes to app-private storage first, and PrograssActivity
        // copies it into the shared Music folder. Below that, it is written directly under the
        // shared storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            targetFile = new File(getFilesDir(), "Fast Video Compressor/Fast Audios");
        } else {
            targetFile = new File(kept, "Fast Video Compressor/Fast Audios");
        }
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        if (targetFile.exists()) {
            String input_Path = model.getPath();
            // The span is copied without re-encoding, so the output keeps the source's extension
            // and therefore a container that holds its codec. A path without one gets ".mp3".
            String extention = ".mp3";
            int dot = input_Path.lastIndexOf(".");
            if (dot > input_Path.lastIndexOf("/")) {
                extention = input_Path.substring(dot);
            }
            File dest_file = new File(targetFile, fileName + extention);
            filePath = dest_file.getAbsolutePath();

            int span = mEndPosition - mStartPosition;
            // "-ss" before "-i" seeks in the input, "-t" keeps the span, "-map 0:a" keeps only the
            // audio streams, and "-c copy" copies them. "-y" overwrites a file of the same name.
            complexCommand = new String[]{"-ss", toSeconds(mStartPosition), "-y", "-i", input_Path, "-t", toSeconds(span), "-map", "0:a", "-c", "copy", filePath};

            Bundle bundle = new Bundle();
            bundle.putStringArray("command", complexCommand);
            // Expected duration of the output in milliseconds.
            bundle.putLong("time", span);
            bundle.putString("type", "audio_cutter");
            bundle.putString("input_file", input_Path);
            bundle.putString("output_file", filePath);
            startActivity(new Intent(AudioCutterActivity.this, PrograssActivity.class).putExtras(bundle));
        }
    }

    /**
     * Milliseconds as seconds with three decimals, for example 1500 as "1.500".
     */
    private String toSeconds(int millis) {
        return String.format(Locale.US, "%.3f", millis / 1000f);
    }

    String getOutFileName() {
        // Time down to the second, so two saves within one second get the same name.
        final SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        return s.format(new Date());
    }
}
