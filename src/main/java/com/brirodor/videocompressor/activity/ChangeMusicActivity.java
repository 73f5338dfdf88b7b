/*
 * Lets the user preview a chosen video, pick a replacement music track, toggle sound and then save
 * the result through an FFmpeg command. The video path arrives in the launch intent and feeds both
 * the ExoPlayer preview (initializePlayer, then buildMediaSource) and the command built later in
 * getCompress. A picked track comes back through onActivityResult into musicData, and reinitMusic
 * turns it into a looping MediaPlayer that the ExoPlayer listener starts, seeks and pauses with
 * the video. The mute label text is shared state: the mute button and reinitMusic set it, and
 * getCompress reads it to decide which audio goes into the output. Saving goes through a rename
 * dialog, then getCompress, then PrograssActivity, which receives the command in a bundle.
 */
package com.brirodor.videocompressor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.model.MusicData;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds two players, the ExoPlayer for the video and previePlayer for the chosen music, and keeps
 * their volumes and play state in step.
 */
public class ChangeMusicActivity extends AppCompatActivity {
    /**
     * Request code used to start AudioCutterSelectionActivity; onActivityResult only handles
     * results carrying this code.
     */
    private static final int GET_AUDIO_FILE = 101;
    private PlayerView videoView;
    private SimpleExoPlayer exoPlayer = null;
    private Uri selectedVideoUri = null;
    /**
     * Both are set by getCompress: outFileName is the display name, filePath the absolute output
     * file that FFmpeg writes.
     */
    private String outFileName, filePath;
    /**
     * Used as the setpts factor and inside atempo in the FFmpeg filters; at 1.0 timing is
     * unchanged.
     */
    private float playBackSpeed = 1.0f;
    private int result = 0;
    private boolean isFileCompleted = false;
    private AdView adView;
    private Dialog dialog;
    private ProgressDialog pDialog;
    private Dialog dialogExit;
    /**
     * Argument array for FFmpeg, rebuilt on every save in getCompress and passed on to
     * PrograssActivity.
     */
    private String[] complexCommand;
    private TextView txtMute;
    /**
     * Storage root, the part of the app's external files path before "/Android"; used as the
     * output base below Android R.
     */
    private String kept;
    /**
     * Stays null until a track is picked; a non-null value switches both the preview and the saved
     * output to the picked music.
     */
    private MusicData musicData = null;
private MediaPlayer previePlayer;
    private String mBaseFolderPath;
    /**
     * Counts mute-button taps for showAdmobIntrs; starts at 1.
     */
    private int adsCounter = 1;
private ImageView imgMute;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_change_music);
        // Loads a small banner into framlayoutAds and keeps the AdView so showWaitingDailogue can
        // pause and destroy it.
        new Thread(() -> adView = AdmobInterstitialClass.refreshAdSmall(ChangeMusicActivity.this, findViewById(R.id.framlayoutAds))).run();

        findViewById(R.id.imgBack).setOnClickListener(v->{
            finish();
        });

        videoView = findViewById(R.id.ep_video_view);
        // The "path" extra must be a serialized VidoeDetailsModel; its path string becomes the Uri
        // used for preview and for the command.
        selectedVideoUri = Uri.parse(((VidoeDetailsModel)getIntent().getExtras().getSerializable("path")).getPath());

        // Must come before buildMediaSource, which calls prepare on the player created here.
        initializePlayer();

        buildMediaSource(selectedVideoUri);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mBaseFolderPath = getExternalFilesDir(null).getAbsolutePath();


        // For example "/storage/emulated/0/Android/data/pkg/files" gives "/storage/emulated/0"; if
        // the path holds no "/Android", indexOf returns -1 and substring throws.
        kept = mBaseFolderPath.substring(0, mBaseFolderPath.indexOf("/Android"));
        if (exoPlayer != null)
            exoPlayer.setPlayWhenReady(false);

        txtMute = findViewById(R.id.txtMute);
        imgMute = findViewById(R.id.imgMute);
        // The label shows the unmute text while sound is off. Unmuting plays the video's own sound
        // when no track is picked, otherwise it keeps the video silent and plays the music at full
        // volume. Muting silences both players. Every tap also counts towards an interstitial ad.
        findViewById(R.id.btnMute).setOnClickListener(v -> {
            if (txtMute.getText().equals(getString(R.string.unmute_video))) {
                txtMute.setText(R.string.mute_video);
                imgMute.setImageResource(R.drawable.ic_mute);
                if(musicData==null)
                exoPlayer.setVolume(1);
                else {
                    exoPlayer.setVolume(0);
                    if(previePlayer!=null)previePlayer.setVolume(1,1);
                }

            } else {
                exoPlayer.setVolume(0);
                if(previePlayer!=null)previePlayer.setVolume(0,0);

                txtMute.setText(R.string.unmute_video);
                imgMute.setImageResource(R.drawable.ic_un_mute);
            }
            showAdmobIntrs();
        });

    }
    /**
     * First tap moves the counter from 1 to 2, the second tap tries to show an ad. If it is shown
     * the counter becomes 3 and from then only grows, so no further ad is shown here; if not, it
     * stays 2 and the next tap tries again.
     */
    private void showAdmobIntrs() {
        if (adsCounter == 2) {
            if (AdmobInterstitialClass.getDefaultInstance(ChangeMusicActivity.this).showInterstitialAd())
                adsCounter = 3;
        } else adsCounter++;
    }

    /**
     * Replaces the preview player with one for the newly picked track and puts the screen into the
     * unmuted state, with the video silent and the music audible.
     */
    private void reinitMusic() {
        if (musicData != null) {
            // The player of an earlier pick is released first. MediaPlayer.create returns null
            // when the track cannot be opened, hence the null checks that follow.
            if (previePlayer != null)
                previePlayer.release();
            previePlayer = MediaPlayer.create(this, Uri.parse(musicData.getTrack_data()));
            if (previePlayer != null)
                previePlayer.setLooping(true);
            try {
                txtMute.setText(R.string.mute_video);
                imgMute.setImageResource(R.drawable.ic_mute);
                if(musicData==null)
                    exoPlayer.setVolume(1);
                else {
                    exoPlayer.setVolume(0);
                    if (previePlayer != null)
                        previePlayer.setVolume(1,1);

                }
                if (previePlayer != null)
                    previePlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The isPlaying checks make these calls harmless when the player already has the wanted state
     * or no track was picked.
     */
    private void playMusic() {
        if (previePlayer != null && !previePlayer.isPlaying())
            previePlayer.start();
    }

    private void pauseMusic() {
        if (previePlayer != null && previePlayer.isPlaying()) previePlayer.pause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection screen returns the track's file path in "path"; a fresh MusicData replaces
        // any earlier pick.
        if (requestCode == GET_AUDIO_FILE && resultCode == RESULT_OK) {
            String audioPath = data.getStringExtra("path");
            musicData = new MusicData();
            musicData.setTrack_data(audioPath);
            reinitMusic();
        }
    }

    private void initializePlayer() {
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this), trackSelector);
        videoView.setPlayer(exoPlayer);
//create parameters object
        PlaybackParameters param = new PlaybackParameters(playBackSpeed);
//set new speed in parameter
        exoPlayer.setPlaybackParameters(param);
//keep the selected music in step with video playback
        exoPlayer.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When the video starts playing, the music jumps to the video's position so both
                // run together; when it is buffering or paused, the music pauses too.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    if (previePlayer != null)
                        previePlayer.seekTo((int) exoPlayer.getCurrentPosition());
                    playMusic();

                } else if (playWhenReady) {
                    pauseMusic();

                } else {
                    pauseMusic();
                }
            }
        });
    }

    /**
     * Prepares the given Uri but leaves the player paused, so playback only starts from the player
     * controls.
     */
    private void buildMediaSource(Uri mUri) {
        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)),
                bandwidthMeter);
// This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mUri);
        exoPlayer.prepare(videoSource);
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Both pause and resume leave the video paused; the listener then pauses the music as well.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    /**
     * Frees both players and closes the progress dialog if it is still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (previePlayer != null) {
            previePlayer.release();
            previePlayer = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs the FFmpeg command off the main thread; FFmpeg.execute returns 0 on success.
     */
    private class LongOperation extends AsyncTask<Void, Void, Integer> {

        protected Integer doInBackground(Void... arg0) {
            return FFmpeg.execute(complexCommand);
        }

        protected void onPostExecute(Integer result) {
            if (result == 0) {
                String outoutpath = filePath;

                // From Android R on, the output is copied into the shared Movies collection and
                // the path shown to the player is that public location, e.g. kept + "/Movies/Fast
                // Video Compressor/Fast Videos/CM_x.mp4"; below R the file already sits under kept
                // and is only registered with addVideo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outoutpath = (kept + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/Fast Videos" + File.separator + new File(filePath).getName());
                    moveFile(filePath);
                } else {
                    addVideo(new File(outoutpath));
                }

                Intent intent = new Intent(ChangeMusicActivity.this, VideoPlayerActivity.class);
                intent.putExtra("path_palyer", new VideoPlayerModel(outFileName, outoutpath, 0));
                startActivity(intent);
                AdmobInterstitialClass.getDefaultInstance(ChangeMusicActivity.this).showInterstitialAd();
                finish();
            } else {
                Toast.makeText(ChangeMusicActivity.this, "This Video Can't be Processed", Toast.LENGTH_SHORT).show();
                gotoMain();
            }

        }
    }

    /**
     * Bound from the layout; the picked track comes back through onActivityResult.
     */
    public void onclickGetAudio(View view) {
        startActivityForResult(new Intent(ChangeMusicActivity.this, AudioCutterSelectionActivity.class), GET_AUDIO_FILE);
    }

    /**
     * Pauses video and music before the rename dialog. The default name is "CM_" plus a 14-digit
     * timestamp; cancelling still saves under that default name.
     */
    public void onclickSave(View view) {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
            if(previePlayer!=null)
                pauseMusic();
        }

        final String out = "CM_" + getOutFileName();

        DialogUtils.createRenameDailog(ChangeMusicActivity.this, out, new DialogUtils.OnClickRename() {
            @Override
            public void OnClickOk(String outFileName) {
                getCompress(outFileName);
            }

            @Override
            public void OnClickCancel() {
                getCompress(out);
            }
        }).show();
    }


    /**
     * Sets up the progress dialog, picks the output folder, builds the FFmpeg command from the
     * current audio choice and hands it to PrograssActivity.
     */
    private void getCompress(String outValue) {
        this.dialog = DialogUtils.createCustomProgressDialog(ChangeMusicActivity.this, true);
        AnalyticsHelper.getAnalyticsHelper(this).logTapEvent("tab_on_Change_Music_screen_save_button");
        File moviesDir;
        // From Android R on, FFmpeg writes into the app's private files folder and moveFile later
        // copies the result into Movies; below R it writes straight under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            moviesDir = new File(getFilesDir(), "Fast Video Compressor/Fast Videos");
        } else {
            moviesDir = new File(kept, "Fast Video Compressor/Fast Videos");
        }

        if (!moviesDir.exists()) {
            moviesDir.mkdirs();
        }

        File outDir = new File(moviesDir.getAbsolutePath());
        long cutVideoTotalTime = 0;
        outDir.mkdirs();

        if (outDir.exists() || outDir.mkdir()) {
            String path = selectedVideoUri.getPath();
            String fileExtn;
            if (path != null && path.lastIndexOf(".") != -1) {
                // The extension keeps its dot, e.g. "/x/clip.mkv" gives ".mkv"; a path without a
                // dot is taken as ".mp4".
                fileExtn = path.substring(path.lastIndexOf("."));
            } else fileExtn = ".mp4";

            File outFile;
            // WebM and Matroska sources are written as .mp4, e.g. "clip.webm" saved as "X" gives
            // file X.mp4, while outFileName stays "X.webm".
            if (fileExtn.equals(".webm") || fileExtn.equals(".mkv")) {
                outFile = new File(outDir, outValue + ".mp4");
            } else {
                outFile = new File(outDir, outValue + fileExtn);
            }

            outFileName = outValue + fileExtn;
            filePath = outFile.getAbsolutePath();

            // Duration in milliseconds, sent on as "time"; if reading fails it stays 0.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(ChangeMusicActivity.this, selectedVideoUri);
                cutVideoTotalTime = (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (Exception e) {

            } finally {
                try { retriever.release(); } catch (Exception e) { }
            }

            // At the speed 1.0 this gives "1.0", so the filters read setpts=1.0*PTS and
            // atempo=(1/1.0).
            String select_time = String.valueOf(playBackSpeed);

            // Source with audio: unmuted without a track keeps the original audio through atempo;
            // unmuted with a track maps the track's first audio stream and -shortest ends at the
            // shorter input; muted drops all audio with -0:a. Source without audio: unmuted with a
            // track adds it, otherwise video only. The Uri's path is used directly as an FFmpeg
            // input, so it must be a file path.
            if (isVideoHaveAudioTrack(path))
                if (txtMute.getText().equals(getString(R.string.mute_video)) && musicData == null)
                    complexCommand = new String[]{"-y", "-i", path, "-filter_complex",
                            "[0:v]setpts=" + select_time + "*PTS[v];[0:a]atempo=(1/" + select_time + ")[a]", "-map", "[v]", "-map", "[a]", filePath};
                else {
                    if (txtMute.getText().equals(getString(R.string.mute_video)) && musicData != null) {
                        complexCommand = new String[]{"-y", "-i", path, "-i", musicData.getTrack_data(), "-filter_complex",
                                "[0:v]setpts=" + select_time + "*PTS[v]", "-map", "[v]", "-map", "1:a:0", "-shortest", filePath};
                    } else {
                        complexCommand = new String[]{"-y", "-i", path, "-filter_complex",
                                "[0:v]setpts=" + select_time + "*PTS[v]", "-map", "[v]", "-map", "-0:a", filePath};
                    }
                }
            else {
                if (txtMute.getText().equals(getString(R.string.mute_video)) && musicData != null) {
                    complexCommand = new String[]{"-y", "-i", path, "-i", musicData.getTrack_data(), "-filter_complex",
                            "[0:v]setpts=" + select_time + "*PTS[v]", "-map", "[v]", "-map", "1:a:0", "-shortest", filePath};
                } else {
                    complexCommand = new String[]{"-y", "-i", path, "-filter_complex",
                            "[0:v]setpts=" + select_time + "*PTS[v]", "-map", "[v]", filePath};
                }

            }

            // PrograssActivity reads the command, the duration in milliseconds, the type tag and
            // the output path from these keys.
            Bundle b = new Bundle();
            Log.d("TAG_SRV", "getCompress: " + cutVideoTotalTime);
            b.putStringArray("command", complexCommand);
            b.putLong("time", cutVideoTotalTime);
            b.putString("type", "video_cutter");
            b.putString("output_file", filePath);

            startActivity(new Intent(ChangeMusicActivity.this, PrograssActivity.class).putExtras(b));
        }
    }

    /**
     * Only the metadata value "yes" counts as having audio.
     */
    private boolean isVideoHaveAudioTrack(String videoPath) {
        // Takes a plain file path; the retriever is released before the check so it is freed
        // whatever the metadata says.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try { retriever.release(); } catch (Exception e) { }
        return hasAudio != null && hasAudio.equals("yes");
    }


    /**
     * Pattern ddMMyyyyHHmmss gives 14 digits; Locale.US keeps them ASCII whatever the device
     * language.
     */
    String getOutFileName() {
        SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        return s.format(new Date());
    }

    /**
     * Needs dialog to have been created by getCompress first; the banner is torn down before the
     * dialog is shown.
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
     * time is in milliseconds and result in seconds, e.g. result 20 and time 10000 give 50. Values
     * above 99 mark the file completed and are not forwarded to the app's progress listener.
     */
    void getPrecentage(int time) {
        float f = ((float) time / (result * 1000)) * 100;
        if (f > 99) {
            if (!isFileCompleted) {
                isFileCompleted = true;
            }
        } else ((MyApp) getApplicationContext()).getOnUpdateProgress().updateProgress(f);
    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Creates a MediaStore entry under Movies/Fast Video Compressor/Fast Videos, copies the
     * private file into it in 1 KB chunks, then deletes the private copy. Any failure is only
     * logged.
     */
    private void moveFile(String outoutpath) {
        OutputStream out = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver content = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(outoutpath).getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "Fast Video Compressor/Fast Videos");

            Uri videoUri = content.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (videoUri != null) {
                try {
                    out = content.openOutputStream(videoUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            InputStream in = new FileInputStream(outoutpath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            new File(outoutpath).delete();
        } catch (Exception e) {
            Log.e("tag", Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Registers an existing file with the media store through its absolute path in the DATA
     * column, under a fixed title.
     */
    public void addVideo(File videoFile) {
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.TITLE, "My video title");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        ContentResolver contentResolver = getContentResolver();
        Uri base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        contentResolver.insert(base, values);

    }

    /**
     * The clear-task flags drop this screen and everything below it, so back does not return here.
     */
    void gotoMain() {
        Intent in = new Intent(this, MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
