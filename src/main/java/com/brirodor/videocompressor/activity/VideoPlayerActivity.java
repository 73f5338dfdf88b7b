/*
 * Shows one saved video in an ExoPlayer view and offers delete, share and navigation actions for
 * it. onCreate reads a serializable VideoPlayerModel from the "path_palyer" intent extra, builds
 * the player, then prepares a media source from the model's path without starting playback. The
 * same path string feeds the delete handler and all share handlers. The model's check value
 * decides where the back action goes. The player is created in onCreate, kept paused across pause
 * and resume, and released in onDestroy, while a successful delete reopens MainActivity as a fresh
 * task and advances an app-wide counter that paces interstitial ads.
 */
package com.brirodor.videocompressor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.Objects;

public class VideoPlayerActivity extends AppCompatActivity {
    private static final String TAG = "VideoPlayerActivity";

    private PlayerView videoView;
    /**
     * Copied from the model in onCreate; 0 makes back open MainActivity with "isSaved", any other
     * value uses the default back behaviour.
     */
    int check = 0;

    /**
     * Null before initializePlayer and again after onDestroy, which is why the lifecycle callbacks
     * check it before use.
     */
    private SimpleExoPlayer exoPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.activity_video_player);

        AnalyticsHelper helper = AnalyticsHelper.getAnalyticsHelper(VideoPlayerActivity.this);
        helper.logScreenEvent("Video_Player_screen",VideoPlayerActivity.this);

        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        // Calling run() rather than start() executes this body directly on the main thread, so the
        // ad container is found and refreshed before onCreate continues.
        new Thread(() -> {
            FrameLayout frameLayout = findViewById(R.id.framlayoutAds);
            AdmobInterstitialClass.refreshAdSmall(VideoPlayerActivity.this, frameLayout);
        }).run();

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
        findViewById(R.id.btnGoTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "myfile" extra is set only here; the home button opens MainActivity without
                // it.
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("myfile", true));
                finish();
            }
        });

        videoView = findViewById(R.id.videoView);

        VideoPlayerModel videoPlayerModel = (VideoPlayerModel) getIntent().getExtras().getSerializable("path_palyer");
        Uri uriPathFile = null;
        if (videoPlayerModel != null) {
            uriPathFile = Uri.parse(videoPlayerModel.getPath());
        }
        // If the model is missing, requireNonNull throws here, so the activity fails before any
        // player is built; past this line uriPathFile is non-null.
        check = Objects.requireNonNull(videoPlayerModel).getCheck();

        // Order matters: buildMediaSource calls prepare on exoPlayer, which initializePlayer must
        // create first.
        initializePlayer();
        buildMediaSource(uriPathFile);


        // The lambdas capture the model, so every action below works on the path received at
        // launch.
        findViewById(R.id.imgDelete).setOnClickListener(view -> mDeletAskOption(videoPlayerModel.getPath()));

        findViewById(R.id.imgShare).setOnClickListener(view -> {
            shareFile(videoPlayerModel.getPath());
        });
        findViewById(R.id.imgShareFb).setOnClickListener(view -> {
            shareFileApp(videoPlayerModel.getPath(),"Facebook","com.facebook.katana");
        });
        findViewById(R.id.imgShareWApp).setOnClickListener(view -> {
            shareFileApp(videoPlayerModel.getPath(),"WhatsApp","com.whatsapp");
        });
        findViewById(R.id.imgShareIns).setOnClickListener(view -> {
            shareFileApp(videoPlayerModel.getPath(),"Instagram","com.instagram.android");
        });
        findViewById(R.id.imgShareGmail).setOnClickListener(view -> {
            shareFileApp(videoPlayerModel.getPath(),"Gmail","com.google.android.gm");
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before super.attachBaseContext so that every resource this
        // activity resolves uses the language held in ContextUtils.localName.
        Context newContext = ContextUtils.updateLocale(newBase, ContextUtils.localName);
        super.attachBaseContext(newContext);
    }


    // Removes the file's entry (and the file) through the media store
    public boolean delete(final File file) {
        // Matches media store rows whose DATA column equals the file's absolute path, in the
        // external files collection.
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[]{
                file.getAbsolutePath()
        };
        final ContentResolver contentResolver = getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, where, selectionArgs);
        // A second delete is tried only when the file is still on disk after the first.
        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
        }
        // The result reflects the disk, not the row counts from delete: true only when the file no
        // longer exists.
        return !file.exists();
    }


    private void initializePlayer() {
        // The player is attached to the view at once, so the view shows whatever source is
        // prepared later.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this), trackSelector);
        videoView.setPlayer(exoPlayer);
    }

    private void buildMediaSource(Uri mUri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The user agent combines the app name with ExoPlayer's default agent string; the
        // bandwidth meter is passed to the data source factory.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).
                createMediaSource(mUri);
        exoPlayer.prepare(mediaSource);
        // The source is prepared but left paused, so the user starts playback from the player
        // controls.
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            // Playback is held paused in both pause and resume, so returning to the screen does
            // not restart the video on its own.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            // Releasing frees the decoders; setting the field to null keeps the guards in onPause
            // and onResume from touching a released player.
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    private void mDeletAskOption(final String path) {
        AlertDialog deleteDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.do_you_want_to_delete))
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File deleteFile = new File(path);

                        // On Android 11 and later the media store path in delete() is used; older
                        // versions delete the file directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            delete(deleteFile);
                        } else {

                            if (deleteFile.exists()) {
                                deleteFile.delete();

                            }
                        }
                        dialog.dismiss();
                        // Success is judged by whether the file is still on disk, whichever branch
                        // ran.
                        if (deleteFile.exists()) {
                            Toast.makeText(VideoPlayerActivity.this, getResources().getString(R.string.video_not_deleted), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(VideoPlayerActivity.this, (getResources().getString(R.string.video_deleted_successfully)), Toast.LENGTH_SHORT).show();
                        Intent in = new Intent(VideoPlayerActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK drops this activity and everything below it, so
                        // MainActivity with the "compare" extra becomes the only screen in the
                        // task.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in.putExtra("compare", true);
                        startActivity(in);
                        finish();
                        // Starting from 1, deletes move the counter 1→2 and 2→3, and the delete
                        // that finds it at 3 shows the ad and resets it to 1, so after that an ad
                        // appears on every third successful delete.
                        if (MyApp.deleteCount >= 3) {
                            AdmobInterstitialClass.getDefaultInstance(VideoPlayerActivity.this).showInterstitialAd(VideoPlayerActivity.this);
                            MyApp.deleteCount = 1;
                        } else {
                            MyApp.deleteCount++;
                        }
                    }

                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create();
        deleteDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (check==0){
            startActivity(new Intent(this, MainActivity.class).putExtra("isSaved",true));
            finish();
        }else {
            super.onBackPressed();
        }



    }

    void shareFile(String postPath) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File shareFile = new File(postPath);
            // A missing file shows no chooser and no message.
            if (shareFile.exists()) {
                shareIntent.setType("video/*");

                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared for the app; if the path is outside that provider's roots,
                // getUriForFile throws and the catch below shows the toast.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext()
                        .getPackageName() + ".provider", shareFile));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                startActivity(Intent.createChooser(shareIntent, "Share File"));
            }
        } catch (Exception e) {
            Toast.makeText(this, "This file can not be shared", Toast.LENGTH_SHORT).show();

        }
    }

    void shareFileApp(String postPath, String name, String packageName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File shareFile = new File(postPath);
            if (shareFile.exists()) {
                shareIntent.setType("video/*");
                // setPackage limits the intent to the one named app; if it is not installed,
                // startActivity throws ActivityNotFoundException and the toast names the app,
                // while other failures, such as an uncovered FileProvider path, fall to the
                // generic catch.
                shareIntent.setPackage(packageName);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext()
                        .getPackageName() + ".provider", shareFile));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                startActivity(shareIntent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, name + " have not been installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "This file can not be shared", Toast.LENGTH_SHORT).show();
        }
    }

}
