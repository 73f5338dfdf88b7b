/*
 * Lists the videos of one media folder and forwards the tapped one to a tool screen. MediaLoader
 * delivers all folders, a worker thread drops the app's "Fast Videos" folder and any items whose
 * files no longer exist, and the UI thread binds the survivors. The list or grid layout follows
 * the static MediaActivity.isList flag, which the toggle here also flips. Tapping an item routes
 * on Constant.VIDEO_ITEM_GOTO_ACTIVITY, passes the item as "path" and closes this screen.
 */
package com.brirodor.videocompressor.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.adapter.VideoItemsAdapter;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.Constant;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.jiajunhui.xapp.medialoader.MediaLoader;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class VideoDetailsActivity extends AppCompatActivity {

    private VideoItemsAdapter mAdapter;
    private int folderIndex = 0;
    private RecyclerView recyclerView;
    /**
     * Replaced on the UI thread once loading finishes; until then the toggle rebuilds from this
     * empty list.
     */
    List<VideoItem> videoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        new Thread(() -> AdmobInterstitialClass.refreshAdSmall(VideoDetailsActivity.this, findViewById(R.id.framlayoutAds))).run();
        findViewById(R.id.imgBack).setOnClickListener(view -> finish());

        // Position of the folder to show, counted in the list after "Fast Videos" is removed; it
        // defaults to 0.
        folderIndex = getIntent().getIntExtra("chekc", 0);
        videoList = new ArrayList<>();
        MediaLoader.getLoader().loadVideos(VideoDetailsActivity.this, new OnVideoLoaderCallBack() {
            @Override
            public void onResult(VideoResult result) {
                Executors.newSingleThreadExecutor().execute(() -> {
                    List<VideoFolder> videoFolders = result.getFolders();
                    // Filled here and handed to the UI thread, so the list a toggle binds is never
                    // changed off it.
                    List<VideoItem> found = new ArrayList<>();


                    for (int i = 0; i < videoFolders.size(); i++) {
                        // "Fast Videos" is the folder the compressor writes into, so its output is
                        // left out of this list, unless it is the only folder left, which
                        // MediaActivity's list mode keeps and shows. The folder that moves up into
                        // index i is checked next.
                        if (videoFolders.size() > 1 && videoFolders.get(i).getName().equals("Fast Videos")) {
                            videoFolders.remove(videoFolders.get(i--));
                        }
                    }
                    // With folders [Fast Videos, Camera] the first is removed, so folderIndex 0
                    // names Camera.
                    List<VideoItem> videoItems = videoFolders.get(folderIndex).getItems();
                    for (int j = 0; j < videoItems.size(); j++) {
                        // Drops entries whose file has gone from disk, even though the media index
                        // still lists them.
                        File file = new File(videoItems.get(j).getPath());
                        if (file.exists()) {
                            found.add(videoItems.get(j));
                        }
                    }
                    runOnUiThread(() -> {
                        videoList = found;
                        setRecyclerView(videoList);
                    });
                });
            }
        });
        // Set up right away, while loading continues in the background.
        getGrid();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }

    private void getGrid() {
        ImageView imgGrid = findViewById(R.id.imgGrid);
        // When isList is true the icon shows ic_grid, offering the switch back to the grid; each
        // tap flips the shared flag and rebuilds the list.
        if (MediaActivity.isList) {
            imgGrid.setImageResource(R.drawable.ic_grid);
        }
        imgGrid.setOnClickListener(view -> {
            if (!MediaActivity.isList) {
                MediaActivity.isList = true;
                imgGrid.setImageResource(R.drawable.ic_grid);
            } else {
                MediaActivity.isList = false;
                imgGrid.setImageResource(R.drawable.ic_list);
            }
            setRecyclerView(videoList);
        });

    }

    /**
     * Builds a new adapter on each call. In list mode the layout has one column, otherwise three.
     */
    private void setRecyclerView(List<VideoItem> videoList) {
        recyclerView = findViewById(R.id.recyclerViewVideoD);
        mAdapter = new VideoItemsAdapter(videoList, this, model -> {
            Intent intent;
            // Code 1 opens the trimmer, 6 the music changer, 3 video-to-audio, and any other value
            // the compressor.
            if (Constant.VIDEO_ITEM_GOTO_ACTIVITY == 1) {
                intent = new Intent(VideoDetailsActivity.this, VideoTrimmerActivity.class);
            } else if (Constant.VIDEO_ITEM_GOTO_ACTIVITY == 6) {
                intent = new Intent(VideoDetailsActivity.this, ChangeMusicActivity.class);
            } else if (Constant.VIDEO_ITEM_GOTO_ACTIVITY == 3) {
                // A video without audio stays on this screen with a toast instead of opening
                // VideoToAudioActivity.
                if (!isVideoHaveAudioTrack(model.getPath())) {
                    Toast.makeText(this, "this video does not have audio", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(VideoDetailsActivity.this, VideoToAudioActivity.class);
            } else {
                intent = new Intent(VideoDetailsActivity.this, VideoCompressorActivity.class);
            }
            intent.putExtra("path", model);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing here keeps this list off the back stack behind the chosen tool.
            finish();

        });
        if (MediaActivity.isList) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * METADATA_KEY_HAS_AUDIO gives "yes" when an audio track exists and null otherwise. A failed
     * read also returns false, and the retriever is released either way.
     */
    private boolean isVideoHaveAudioTrack(String videoPath) {
        boolean isVideoHasAudio = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            isVideoHasAudio = hasAudio != null && hasAudio.equals("yes");
        } catch (Exception ignored) {
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
        return isVideoHasAudio;
    }
}
