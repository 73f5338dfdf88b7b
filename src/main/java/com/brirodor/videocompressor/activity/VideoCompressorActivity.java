/*
 * Lets the user pick a compression level for one video and hands the job to PrograssActivity.
 * onCreate reads the VidoeDetailsModel extra, shows its thumbnail, size and resolution, and keeps
 * the source path, duration, width and height in fields. Taps handled in onClick set mQuality and
 * isQuality. The compress button turns mQuality into a scale factor and a VideoQuality, builds a
 * WxH string and asks for an output name in a rename dialog. getCompress then sends either an
 * FFmpeg argument list or the VideoQuality onward. LongOperation runs such a command in place and,
 * on success, publishes the file and opens CompareActivity.
 */
package com.brirodor.videocompressor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.model.ImagePreviewModel;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.Constant;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.MyApp;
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

public class VideoCompressorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Target size as "WxH", written by the three onclick*Compress methods and read when
     * getCompress builds the FFmpeg -s argument.
     */
    private String resulation;
    /**
     * One of small, medium or large; it starts as medium, so an untouched screen compresses at
     * half size.
     */
    private String mQuality = "medium";
    /**
     * True sends the job down the VideoQuality path instead of the FFmpeg command; it is set from
     * file size in onCreate and toggled by the two compression layouts.
     */
    private boolean isQuality = false;
    private VideoQuality videoQuality = VideoQuality.LOW;
    private int width, height;
    /**
     * Duration from the details model, passed to PrograssActivity as "time" together with the
     * FFmpeg command.
     */
    private long total_Time;
    private String path;
    /**
     * Output file path, set in getCompress from the name typed in the rename dialog; path holds
     * the source.
     */
    private String filePath;

    private AdView adView;
    private RadioGroup radioGroup;
    /**
     * Built in getCompress and run by LongOperation, so it must be set before that task executes.
     */
    private String[] complexCommand;
    private ImageView imgCompressPreview;
    private TextView txtName, txtResulotion, txtSize;
    private String mBaseFolderPath;
    private String kept;
    private Dialog dialog;
    final private String small = "small", medium = "medium", large = "large";
    final private String TAG = "VideoCompressor";
    LinearLayout optionLayout1, optionLayout2, optionLayout3;
    LinearLayout compressLayout1, compressLayout2;
    ConstraintLayout compressionMainLayout;
    private int stopPosition;
    /**
     * Counts radio changes for showAdmobIntrs.
     */
    private int adsCounter = 0;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_compressor);
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Video_Compressor_screen", this);

        new Thread(() -> adView = AdmobInterstitialClass.refreshAdSmall(this, findViewById(R.id.framlayoutAds))).run();
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());
        // The extra named "path" carries the whole VidoeDetailsModel, not just a path string.
        @SuppressWarnings("ConstantConditions") VidoeDetailsModel data = (VidoeDetailsModel) getIntent().getExtras().getSerializable("path");
        mBaseFolderPath = getExternalFilesDir(null).getAbsolutePath();
        // root of the external storage volume
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));
        imgCompressPreview = findViewById(R.id.imgCompressPreview);
        txtName = findViewById(R.id.txtName);
        txtResulotion = findViewById(R.id.txtResulotion);
        txtSize = findViewById(R.id.txtSize);
        // Tapping the thumbnail plays the source video in VideoPlayerActivity.
        imgCompressPreview.setOnClickListener(view -> {
            Intent intent = new Intent(VideoCompressorActivity.this, VideoPlayerActivity.class);
            intent.putExtra("path_palyer", (new VideoPlayerModel(data.getDisplayName(), data.getPath(), 1)));
            startActivity(intent);
        });
        txtSize.setText(Constant.formatFileSize(data.getSize()) + "");
        optionLayout1 = findViewById(R.id.optionsLayout1);
        optionLayout1.setOnClickListener(VideoCompressorActivity.this);
        optionLayout2 = findViewById(R.id.optionsLayout2);
        optionLayout2.setOnClickListener(VideoCompressorActivity.this);
        optionLayout3 = findViewById(R.id.optionsLayout3);
        optionLayout3.setOnClickListener(VideoCompressorActivity.this);
        compressionMainLayout = findViewById(R.id.compressionMainLayout);
        compressLayout1 = findViewById(R.id.compressionLayout1);
        compressLayout1.setOnClickListener(VideoCompressorActivity.this);
        compressLayout2 = findViewById(R.id.compressionLayout2);
        compressLayout2.setOnClickListener(VideoCompressorActivity.this);


        try {
            new Thread(() -> {
                // The retriever work is posted back to the UI thread, so width, height and the
                // resolution text are all set there. If a key is missing, Integer.valueOf throws,
                // the exception is dropped and width and height stay 0.
                runOnUiThread(() -> {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(data.getPath());
                        width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        txtResulotion.setText(width + "x" + height);
                    } catch (Exception ignored) {
                    } finally {
                        // Released whether or not the metadata could be read.
                        try { mediaMetadataRetriever.release(); } catch (Exception ignored) { }
                    }
                });
            }).start();

            // Glide decodes a frame from the video file. R.drawable.video is shown as the
            // thumbnail request until it loads, then cross-fades in.
            Glide.with(this).load(data.getPath()).transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(this).load(R.drawable.video)).into(imgCompressPreview);
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e);
        }
        path = data.getPath();
        total_Time = data.getDuration();
        // A .mp4 under 2,000,000 bytes (say 1.5 MB) goes straight to quality mode and the mode
        // chooser is hidden. The suffix check is case-sensitive, so a ".MP4" name takes the other
        // branch.
        if (path.endsWith(".mp4") && new File(path).length() < 2000000) {
            isQuality = true;
            compressionMainLayout.setVisibility(View.GONE);
        } else compressionMainLayout.setVisibility(View.VISIBLE);
        // Each level sets the VideoQuality used in quality mode and also computes the scaled
        // resolution used by the FFmpeg path, so both are ready whichever mode getCompress takes.
        findViewById(R.id.btnShortCompress).setOnClickListener(view -> {
            switch (mQuality) {
                case small:
                    videoQuality = VideoQuality.LOW;
                    onclickShortCompress(view);
                    break;
                case medium:
                    videoQuality = VideoQuality.MEDIUM;
                    onclickMediumCompress(view);
                    break;
                case large:
                    videoQuality = VideoQuality.HIGH;
                    onclickLargeCompress(view);
                    break;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale in ContextUtils.localName, so this screen's
        // resources resolve in the chosen language.
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    /**
     * The counter climbs 0, 1, 2 on successive calls. At 2 it tries to show the interstitial; if
     * shown it jumps to 3 and later calls only increment past 2, so at most one ad appears per
     * instance. If not shown it stays at 2 and retries next call.
     */
    private void showAdmobIntrs() {
        if (adsCounter == 2) {
            if (AdmobInterstitialClass.getDefaultInstance(this).showInterstitialAd(this)) {
                adsCounter = 3;
            } else adsCounter = 2;
        } else adsCounter++;
    }

    /**
     * The radio is checked before the listener is attached, so the initial small selection neither
     * fires the listener nor counts toward the ad.
     */
    private void setRadioGroup() {
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.check(R.id.radioSmall);
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.radioLarge:
                    this.mQuality = large;
                    break;
                case R.id.radioMedium:
                    this.mQuality = medium;
                    break;
                case R.id.radioSmall:
                    this.mQuality = small;
                    break;
            }
            showAdmobIntrs();
        });
    }

    /**
     * Divides each side by 3, e.g. 1000x562 gives 333x187, trimmed to 332x186.
     */
    public void onclickShortCompress(View view) {
        int scaledWidth = width / 3;
        int scaledHeight = height / 3;
        // Odd sizes are lowered by one to keep both sides even, which H.264 with 4:2:0 chroma
        // requires.
        if (scaledWidth % 2 != 0) {
            scaledWidth = scaledWidth - 1;
        }
        if (scaledHeight % 2 != 0) {
            scaledHeight = scaledHeight - 1;
        }
        resulation = scaledWidth + "x" + scaledHeight;
        setVideoCompress();
    }

    /**
     * Halves each side, e.g. 1366x766 gives 683x383, trimmed to 682x382.
     */
    public void onclickMediumCompress(View view) {
        int scaledWidth = width / 2;
        int scaledHeight = height / 2;
        if (scaledWidth % 2 != 0) {
            scaledWidth = scaledWidth - 1;
        }
        if (scaledHeight % 2 != 0) {
            scaledHeight = scaledHeight - 1;
        }
        resulation = scaledWidth + "x" + scaledHeight;
        setVideoCompress();
    }

    public void onclickLargeCompress(View view) {
        // Divides by 1.33 and truncates, e.g. 1920x1080 gives 1443 and 812, trimmed to 1442x812.
        int scaledWidth = (int) (width / 1.33);
        int scaledHeight = (int) (height / 1.33);
        if (scaledWidth % 2 != 0) {
            scaledWidth = scaledWidth - 1;
        }
        if (scaledHeight % 2 != 0) {
            scaledHeight = scaledHeight - 1;
        }
        resulation = scaledWidth + "x" + scaledHeight;
        setVideoCompress();
    }

    private void setVideoCompress() {
        getQualityVideoCompressor();
    }

    private void getQualityVideoCompressor() {
        // The dialog is prefilled with "CV_" plus a timestamp. Only OK continues, passing the
        // typed name to getCompress; cancel leaves the screen as it is.
        DialogUtils.createRenameDailog(this, "CV_" + getOutFileName(), new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String text) {
                getCompress(text);
            }

            @Override
            public void OnClickCancel() {

            }
        }).show();
    }

    private void getCompress(String text) {
        // Kept in a field so onDestroy can dismiss it.
        dialog = DialogUtils.createCustomProgressDialog(this, true);
        // Resets any registered progress listener to 0 before a new job begins.
        if (((MyApp) getApplicationContext()).getOnUpdateProgress() != null) {
            ((MyApp) getApplicationContext()).getOnUpdateProgress().updateProgress(0f);
        }
        File folder;
        // From Android 11 (R) the output goes under the app's private files dir and is later
        // copied to the media store by moveFile. Older versions write directly under the storage
        // root in kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = new File(getFilesDir(), "Fast Video Compressor" + "/" + "Fast Videos");
        } else {
            folder = new File(kept, "Fast Video Compressor" + "/" + "Fast Videos");
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File outPath = new File(folder.getAbsolutePath());
        outPath.mkdirs();
        // filePath is set only when the folder exists or could be created.
        if (outPath.exists() || outPath.mkdir()) {
            File file = new File(outPath, text + ".mp4");
            filePath = file.getAbsolutePath();
        }

        // Quality mode passes the VideoQuality enum and no command, so the resolution string is
        // not used here.
        if (isQuality) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "compressor_qu");
            bundle.putString("input_file", filePath);
            bundle.putString("output_file", path);
            bundle.putSerializable("qua_type", videoQuality);
            startActivity(new Intent(this, PrograssActivity.class).putExtras(bundle));
        } else {
            // Overwrites output (-y), scales to resulation (medium on 1920x1080 gives -s 960x540),
            // encodes at the ultrafast preset with CRF 28 and 25 fps, and sets audio to 48000
            // bit/s at a 22050 Hz sample rate.
            complexCommand = new String[]{"-y", "-i", path, "-s", resulation, "-preset", "ultrafast", "-crf", "28", "-r", "25", "-b:a", "48000", "-ar", "22050", filePath};
            Bundle bundle = new Bundle();
            bundle.putStringArray("command", complexCommand);
            bundle.putLong("time", total_Time);
            bundle.putString("type", "compressor");
            bundle.putString("input_file", filePath);
            bundle.putString("output_file", path);
            startActivity(new Intent(this, PrograssActivity.class).putExtras(bundle));

        }
    }

    /**
     * On Android 11 and later the private file is copied into Movies and deleted. path is rebuilt
     * to match the RELATIVE_PATH moveFile gives that entry, under the root in kept. Older versions
     * register the file where it was written.
     */
    private void onSuccessGoTo() {
        String path = filePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = kept + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor" + "/" + "Fast Videos" + File.separator + new File(filePath).getName();
            moveFile(filePath);
        } else addVideo(new File(path));
        Intent intent = new Intent(VideoCompressorActivity.this, CompareActivity.class);
        intent.putExtra("path", new ImagePreviewModel(path, this.path));
        // CLEAR_TOP removes any activities above an existing CompareActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // The interstitial is requested after finish(), with this activity as its context.
        runOnUiThread(() -> AdmobInterstitialClass.getDefaultInstance(VideoCompressorActivity.this).showInterstitialAd(VideoCompressorActivity.this));
    }

    String getOutFileName() {
        // Day, month, four-digit year, hour, minute and second with no separators, 14 digits in
        // all. Locale.US keeps the digits ASCII on any device locale.
        return new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US).format(new Date());
    }

    /**
     * Adds a media store row pointing at the file by its DATA path so galleries list it. Any
     * failure is ignored and the file simply stays unindexed.
     */
    public void addVideo(File videoFile) {
        try {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE, "My video title");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The three option layouts choose the level and highlight one box. The two compression
        // layouts switch isQuality and swap their backgrounds.
        switch (view.getId()) {
            case R.id.optionsLayout1:
                setAllUncheck();
                optionLayout1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_selection_round));
                mQuality = small;
                break;
            case R.id.optionsLayout2:
                setAllUncheck();
                optionLayout2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_selection_round));
                mQuality = medium;
                break;
            case R.id.optionsLayout3:
                setAllUncheck();
                optionLayout3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_selection_round));
                mQuality = large;
                break;
            case R.id.compressionLayout1:
                compressLayout1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_selection_round));
                compressLayout2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_unselect_round));
                isQuality = false;
                break;
            case R.id.compressionLayout2:
                compressLayout2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_selection_round));
                compressLayout1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_unselect_round));
                isQuality = true;
                break;
        }
    }

    /**
     * Clears all three option highlights so only the one tapped next appears selected.
     */
    public void setAllUncheck() {
        optionLayout1.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_unselect_round));
        optionLayout2.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_unselect_round));
        optionLayout3.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.compress_unselect_round));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog's window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void moveFile(String fromPath) {
        InputStream in;
        OutputStream out = null;
        // Creates a media store entry in Movies/Fast Video Compressor/Fast Videos with the
        // source's file name and opens a stream to write into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(fromPath).getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor" + "/" + "Fast Videos");
            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (videoUri != null) {
                try {
                    out = resolver.openOutputStream(videoUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            in = new FileInputStream(fromPath);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks; a 2,560-byte file reads as 1024, 1024 and 512, then -1 ends
            // the loop.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            // The source is deleted only after the copy and both closes succeed; any exception
            // skips the delete and leaves the private file in place.
            File fdelete = new File(fromPath);
            fdelete.delete();
        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    class LongOperation extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            int rc = FFmpeg.execute(complexCommand);
            return rc;
        }

        @SuppressLint({"SetTextI18n", "ResourceAsColor"})
        @Override
        protected void onPostExecute(Integer ab) {
            try {
                // A return code of 0 means FFmpeg succeeded; any other value shows a toast and
                // returns to MainActivity. Exceptions thrown here are swallowed.
                if (ab == 0) {
                    onSuccessGoTo();
                } else {
                    Toast.makeText(VideoCompressorActivity.this, "this Video Can not be Compress", Toast.LENGTH_SHORT).show();
                    gotoMain();
                }
            } catch (Exception e) {
            }
        }
    }

    void gotoMain() {
        Intent mainIntent = new Intent(VideoCompressorActivity.this, MainActivity.class);
        // CLEAR_TASK drops the whole back stack, so MainActivity becomes the only screen in the
        // new task.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }
}
