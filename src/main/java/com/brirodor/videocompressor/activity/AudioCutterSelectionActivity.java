package com.brirodor.videocompressor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.adapter.AudioItemsAdapter;
import com.brirodor.videocompressor.model.MusicData;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Lists the device's music and returns the tapped track's path under "path" with RESULT_OK.
 * Back returns no result.
 */
public class AudioCutterSelectionActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AudioItemsAdapter audioItemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter_selection);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        AdmobInterstitialClass.refreshAdSmall(this, findViewById(R.id.framlayoutAds));
        mLoadAllMusicFiles();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    /**
     * The media store is read on a worker thread; the list is built back on the main thread.
     */
    private void mLoadAllMusicFiles() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<MusicData> musicDatas = getMusicFiles();
            uiHandler.post(() -> {
                if (musicDatas.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Music found in device\nPlease add music in sdCard", Toast.LENGTH_LONG).show();
                } else {
                    setRecyclerView(musicDatas);
                }
            });
        });
    }

    private void setRecyclerView(ArrayList<MusicData> musicDatas) {
        recyclerView = findViewById(R.id.recyclerViewAudio);
        audioItemsAdapter = new AudioItemsAdapter(musicDatas, true, this, model -> {
            Intent data = new Intent();
            data.putExtra("path", model.getPath());
            setResult(RESULT_OK, data);
            finish();
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(audioItemsAdapter);
    }

    /**
     * Reads MediaStore rows flagged IS_MUSIC, ordered by title ascending, as MediaActivity does.
     * Rows with an empty DATA path, and files that are gone or of two bytes or less, are skipped.
     */
    private ArrayList<MusicData> getMusicFiles() {
        ArrayList<MusicData> tempAudioList = new ArrayList<>();
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
        };
        Cursor songCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        int songId = songCursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int title = songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int display_name = songCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        int data = songCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int duration = songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int size = songCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        while (songCursor.moveToNext()) {
            String currentData = songCursor.getString(data);
            if (TextUtils.isEmpty(currentData)) {
                continue;
            }
            MusicData musicData = new MusicData();
            musicData.track_Id = songCursor.getLong(songId);
            musicData.track_Title = songCursor.getString(title);
            musicData.track_data = currentData;
            musicData.track_duration = songCursor.getLong(duration);
            musicData.track_displayName = songCursor.getString(display_name);
            musicData.setTrack_Size(songCursor.getLong(size));
            if (new File(currentData).length() > 2) {
                tempAudioList.add(musicData);
            }
        }
        songCursor.close();
        return tempAudioList;
    }
}
