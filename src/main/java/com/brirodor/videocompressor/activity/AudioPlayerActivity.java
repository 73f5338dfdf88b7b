/*
 * Plays one saved audio file and offers delete and share actions for it. onCreate reads a
 * VideoPlayerModel from the "path" extra: its path feeds the JcPlayerView playlist, the delete
 * prompt and every share button, and its check value decides in onBackPressed whether Back returns
 * to MainActivity or to the previous screen. Deletion goes through MediaStore on Android 11 and
 * later and through File.delete before that, then checks the file again to pick the message and,
 * on success, restarts MainActivity as a new task. Sharing wraps the file in a FileProvider URI,
 * sent either through a chooser or to one app's package.
 */
package com.brirodor.videocompressor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.MyApp;
import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.model.JcAudio;
import com.example.jean.jcplayer.view.JcPlayerView;

import java.io.File;
import java.util.ArrayList;

public class AudioPlayerActivity extends AppCompatActivity implements JcPlayerManagerListener {


   


    private JcPlayerView jcplayerView;
    /**
     * Copied from the model; 0 makes Back open MainActivity with "isSaved" instead of returning
     * normally.
     */
    int check=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Audio_Player_screen",this);
        // Loads a small ad into framlayoutAds.
        new Thread(() -> AdmobInterstitialClass.refreshAdSmall(AudioPlayerActivity.this, findViewById(R.id.framlayoutAds))).run();

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));

                finish();
            }
        });
        findViewById(R.id.btnGoTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with "myfile" set to true and closes this screen.
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("myfile",true));

                finish();
            }
        });

        jcplayerView = findViewById(R.id.jcplayerView);

        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        // The "path" extra must hold a VideoPlayerModel, or the cast and getPath call fail.
        VideoPlayerModel m = (VideoPlayerModel) getIntent().getExtras().getSerializable("path");

        String path = m.getPath();
        check=m.getCheck();
        if (path != null) {
            // With a null path the playlist stays empty.
            jcAudios.add(JcAudio.createFromFilePath(path));
        }

        jcplayerView.initPlaylist(jcAudios, this);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.imgDelete).setOnClickListener(view -> mDeletAskOption(path));

        findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareFile(m.getPath());

            }
        });

        findViewById(R.id.imgShareFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The package name limits the share to that app; the display name is used only in
                // the "not installed" message.
                shareFileApp(m.getPath(), "Facebook", "com.facebook.katana");

            }
        });

        findViewById(R.id.imgShareWApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareFileApp(m.getPath(), "WhatsApp", "com.whatsapp");

            }
        });
        findViewById(R.id.imgShareIns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareFileApp(m.getPath(), "Instagram", "com.instagram.android");

            }
        });
        findViewById(R.id.imgShareGmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareFileApp(m.getPath(), "Gmail", "com.google.android.gm");

            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    /**
     * Asks for confirmation, deletes the file, and on success returns to MainActivity with
     * "compare" set to true.
     */
    private void mDeletAskOption(String path) {

        AlertDialog deleteDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.do_you_want_to_delete_audio))
                .setPositiveButton(getResources().getString(R.string.delete), (dialog, which) -> {


                    File file = new File(path);
                    // Android 11 and later delete the file through MediaStore; older versions
                    // delete it directly when it exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        delete(file);
                    } else {
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    dialog.dismiss();
                    // Success is judged by whether the file still exists, not by any return value,
                    // so both branches are checked the same way.
                    if (file.exists()) {
                        Toast.makeText(AudioPlayerActivity.this, getResources().getString(R.string.audio_not_deleted), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(AudioPlayerActivity.this, getResources().getString(R.string.audio_deleted_successfully), Toast.LENGTH_SHORT).show();


                    Intent intent = new Intent(AudioPlayerActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("compare", true);
                    startActivity(intent);

                    finish();

                    // MyApp.deleteCount is shared across screens; from 1 it goes 2, then 3, and on
                    // the next deletion an interstitial is tried and the count resets to 1, so one
                    // ad every third deletion after a reset.
                    if (MyApp.deleteCount >= 3) {
                        AdmobInterstitialClass.getDefaultInstance(this).showInterstitialAd(AudioPlayerActivity.this);
                        MyApp.deleteCount = 1;
                    } else {
                        MyApp.deleteCount++;
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();

        deleteDialog.show();

    }

    /**
     * Deletes MediaStore rows whose DATA column equals the absolute path, tries once more if the
     * file remains, and returns true only when the file is gone.
     */
    public boolean delete(File file) {
        String filePath = file.getAbsolutePath();
        String[] where = {filePath};

        ContentResolver contentResolver = getContentResolver();

        Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", where);
        if (file.exists()) {
            contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", where);
        }
        if (!file.exists()) return true;
        return false;
    }

    /**
     * Sends the file through a system chooser; if the file does not exist, nothing happens.
     */
    void shareFile( String audioPath) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(audioPath);
        if(file.exists()) {
            sharingIntent.setType("audio/*");
            // The authority, package name plus ".provider", must match a FileProvider declared for
            // the app, or getUriForFile throws.
            sharingIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file));

            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");

            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
            startActivity(Intent.createChooser(sharingIntent, "Share File"));
        }
    }

    void shareFileApp( String audioPath, String name, String packageName) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(audioPath);
            if (file.exists()) {
                sharingIntent.setType("audio/*");
                // setPackage sends the intent only to that app, so startActivity throws when it is
                // not installed.
                sharingIntent.setPackage(packageName);
                sharingIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file));

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                startActivity(sharingIntent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, name + " have not been installed.",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "This file can not be shared", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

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
        // Pauses playback whenever the screen leaves the foreground.
        jcplayerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's resources with the activity.
        jcplayerView.kill();
    }

    @Override
    public void onBackPressed() {
        // A check of 0 sends Back to MainActivity with "isSaved"; any other value uses normal back
        // navigation.
        if (check==0){
            startActivity(new Intent(this,MainActivity.class).putExtra("isSaved",true));
            finish();
        }
        else {
            super.onBackPressed();
        }

    }
}
