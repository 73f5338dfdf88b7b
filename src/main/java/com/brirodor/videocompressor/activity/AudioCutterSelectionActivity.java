/*
 * Reads the music list through MediaActivity.getMusicFiles on a background thread, then on the
 * main thread either shows a toast or builds the list. The tap callback given to AudioItemsAdapter
 * sets the result and finishes. The locale comes from ContextUtils.localName in attachBaseContext.
 */
package com.brirodor.videocompressor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
        // Called after setContentView, because the result is bound into views of this layout.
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
        // Bound to the main looper, since the views may be touched only on that thread.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            ArrayList<MusicData> musicDatas = MediaActivity.getMusicFiles(getContentResolver());
            uiHandler.post(() -> {
                // With no tracks, no adapter is set and the activity stays open on an empty list.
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
        // true selects the item_audio_list row layout in the adapter.
        audioItemsAdapter = new AudioItemsAdapter(musicDatas, true, this, model -> {
            Intent data = new Intent();
            data.putExtra("path", model.getPath());
            setResult(RESULT_OK, data);
            finish();
        });
        // A span count of 1 puts one track on each row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(audioItemsAdapter);
    }
}
