/*
 * Lists the device's video folders or music tracks in a RecyclerView and lets the user switch
 * between a one-column list and a three-column grid. The "chekc" intent extra picks the mode: 0, 1
 * and 6 load video folders through MediaLoader, 2 queries MediaStore for music, and other values
 * load nothing. Folder sizes and the music query are computed on single-thread executors, then
 * posted to the UI thread, where fresh adapters are built. The static flags isList and isListAudio
 * hold the chosen layout, and the grid button flips them and rebuilds the view. Tapping a track
 * opens the audio compressor or the audio cutter, chosen by Constant.VIDEO_ITEM_GOTO_ACTIVITY.
 */
package com.brirodor.videocompressor.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.adapter.AudioItemsAdapter;
import com.brirodor.videocompressor.adapter.FolderAdapters;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.listner.OnclickRecyclerViewAudio;
import com.brirodor.videocompressor.model.MusicData;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FolderAdapters mAdapter;
    private AudioItemsAdapter audioItemsAdapter;
    private ImageView imgGrid;
    /**
     * Static, so the video layout choice carries over to every later MediaActivity in the same
     * process; true means the one-column list.
     */
    public static boolean isList;
    /**
     * Audio counterpart of isList; it starts true, so music first shows as a one-column list.
     */
    public static boolean isListAudio = true;
    /**
     * Written by the music load on a background thread and read by the adapters on the UI thread;
     * null until that load has run.
     */
    private ArrayList<MusicData> mEditorMusicDatas;
    /**
     * After a music load, holds the first track's path, or the sentinel "record" when no track was
     * found; the UI step compares it with "record" to decide whether to show the tracks.
     */
    private String EditorFilename = "record";
    /**
     * Screen mode taken from the "chekc" extra; 2 means music, and 0, 1 and 6 mean video folders.
     */
    int check = 0;
    List<Long> folderSize = new ArrayList<>();
    long size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Media_screen",this);
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());

        new Thread(() -> AdmobInterstitialClass.loadBanner(this, findViewById(R.id.framlayoutAds))).run();

        // A missing extra gives 1, so the screen falls back to the video folder mode.
        check = getIntent().getIntExtra("chekc", 1);
        if (check == 0 || check == 1 || check == 6) {
            MediaLoader.getLoader().loadVideos(this, new OnVideoLoaderCallBack() {
                @Override
                public void onResult(VideoResult result) {
                    // Summing the item sizes of every folder happens on a new single-thread
                    // executor, off the UI thread that delivers this callback.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        List<VideoFolder> folders = result.getFolders();
                        // Each load sums into its own list and total, not the fields, so a toggle
                        // while this runs neither shares them nor appends to the list shown.
                        List<Long> folderSize = new ArrayList<>();
                        long size = 0;
                        // With no folders the task ends here and nothing is posted, so the
                        // RecyclerView stays empty.
                        if (folders.size() < 1) return;
                        for (int i = 0; i < folders.size(); i++) {
                            List<VideoItem> items = folders.get(i).getItems();
                            for (int j = 0; j < items.size(); j++) {
                                // Items of the "Fast Videos" folder are left out of the sum, and
                                // that folder gets no entry in folderSize, so the sizes line up
                                // with the folder list once the setters remove it. Example: Camera
                                // (10 MB + 5 MB), Fast Videos, Download (2 MB) give folderSize [15
                                // MB, 2 MB].
                                if (!folders.get(i).getName().equals("Fast Videos"))
                                    size += items.get(j).getSize();
                            }
                            if (!folders.get(i).getName().equals("Fast Videos")) folderSize.add(size);
                            Log.d("qqwv", "" + Constant.formatFileSize(size));
                            // size is the per-folder running total, so it must be reset before
                            // the next folder.
                            size = 0;
                        }
                        // Views and adapters are touched only on the UI thread; isList is read
                        // when this runs, so it reflects the latest toggle.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isList) {
                                    setRecyclerViewList(result.getFolders(), folderSize);
                                } else {
                                    setRecyclerView(result.getFolders(), folderSize);
                                }
                            }
                        });

                    });
                }
            });
        } else if (check == 2) {
            mLoadAllMusicFiles();
        }
        // getGrid runs right after the load starts, so the toggle is live before the first result
        // arrives.
        getGrid();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.updateLocale(base, ContextUtils.localName));
    }

    /**
     * Sets the layout icon from the current static flag and installs the toggle. In the video
     * modes it flips isList and reloads the folders; in music mode it flips isListAudio and
     * rebuilds from the tracks already loaded. The icon shows ic_grid while in list mode and
     * ic_list while in grid mode.
     */
    private void getGrid() {

        imgGrid = findViewById(R.id.imgGrid);
        if (check != 2) {
            if (isList) imgGrid.setImageResource(R.drawable.ic_grid);
            imgGrid.setOnClickListener(v -> {
                if (!isList) {
                    isList = true;
                    imgGrid.setImageResource(R.drawable.ic_grid);
                } else {
                    isList = false;
                    imgGrid.setImageResource(R.drawable.ic_list);
                }
                // The toggle reloads the video folders in the modes that show them, 0, 1 and 6.
                if (check == 0 || check == 1 || check == 6)
                    MediaLoader.getLoader().loadVideos(this, new OnVideoLoaderCallBack() {
                        @Override
                        public void onResult(VideoResult result) {
                            // A new executor for each result; calling shutdown after submitting
                            // still lets the queued task run, and its thread ends once the task
                            // finishes.
                            ExecutorService service = Executors.newSingleThreadExecutor();
                            service.execute(() -> {
                                List<VideoFolder> folders = result.getFolders();
                                List<Long> folderSize = new ArrayList<>();
                                long size = 0;
                                for (int i = 0; i < folders.size(); i++) {
                                    List<VideoItem> items = folders.get(i).getItems();
                                    for (int j = 0; j < items.size(); j++) {
                                        File file = new File(items.get(j).getPath());
                                        // This path counts only items whose file still exists on
                                        // disk. As in the first load, "Fast Videos", which the
                                        // list drops, gets no entry.
                                        if (file.exists()) size += items.get(j).getSize();
                                    }
                                    if (!folders.get(i).getName().equals("Fast Videos")) folderSize.add(size);
                                    Log.d("qqwe", "" + Constant.formatFileSize(size));
                                    size = 0;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isList) {
                                            setRecyclerViewList(result.getFolders(), folderSize);
                                        } else {
                                            setRecyclerView(result.getFolders(), folderSize);
                                        }
                                    }
                                });
                            });
                            // Only stops this executor from taking further tasks; it does not wait
                            // for or cancel the summing task.
                            service.shutdown();
                        }
                    });

            });
        } else {
            if (isListAudio) imgGrid.setImageResource(R.drawable.ic_grid);
            imgGrid.setOnClickListener(v -> {
                if (!isListAudio) {
                    isListAudio = true;
                    imgGrid.setImageResource(R.drawable.ic_grid);
                } else {
                    isListAudio = false;
                    imgGrid.setImageResource(R.drawable.ic_list);
                }

                if (isListAudio) {
                    // No new query here: both builders reuse mEditorMusicDatas from the last music
                    // load.
                    getMediaFIlesList();
                } else {
                    getMediaFIles();
                }
            });

        }

    }

    /**
     * Shows the folders in a three-column grid. It first removes every "Fast Videos" entry from
     * the given list in place; for example, [Camera, Fast Videos, Download] becomes [Camera,
     * Download], matching the two sizes in folderSize. FolderAdapters gets null as its second
     * argument and 0 as its last.
     */
    final void setRecyclerView(List<VideoFolder> list, List<Long> folderSize) {
        for (int i=0;i<list.size();i++){
            // The folder that moves up into index i is checked next.
            if (list.get(i).getName().equals("Fast Videos"))
                list.remove(list.get(i--));
        }
        recyclerView = findViewById(R.id.recyclerViewVideo);
        mAdapter = new FolderAdapters(list, null, folderSize, this, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * One-column variant of setRecyclerView. The list.size() > 1 test keeps "Fast Videos" when it
     * is the only folder left, so [Fast Videos] stays as is while [Fast Videos, Camera] becomes
     * [Camera]; folderSize has no entry for that folder either way.
     */
    final void setRecyclerViewList(List<VideoFolder> list, List<Long> folderSize) {
        for (int i=0;i<list.size();i++){
            if (list.size()>1&&list.get(i).getName().equals("Fast Videos")){
                list.remove(list.get(i--));
            }
        }
        recyclerView = findViewById(R.id.recyclerViewVideo);
        mAdapter = new FolderAdapters(list, null, folderSize, this, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds a three-column grid of the loaded tracks. Both of its callers reach it only while
     * isListAudio is false, so the adapter always receives false here.
     */
    private void getMediaFIles() {
        recyclerView = findViewById(R.id.recyclerViewVideo);
        audioItemsAdapter = new AudioItemsAdapter(mEditorMusicDatas, isListAudio, MediaActivity.this, new OnclickRecyclerViewAudio() {
            @Override
            public void onClick(VidoeDetailsModel model) {
                Intent intent;
                // Mode value 4 routes a tapped track to AudioCompressorActivity; any other value
                // goes to AudioCutterActivity.
                if (Constant.VIDEO_ITEM_GOTO_ACTIVITY == 4) {
                    intent = new Intent(MediaActivity.this, AudioCompressorActivity.class);
                } else {
                    intent = new Intent(MediaActivity.this, AudioCutterActivity.class);
                }
                // The whole VidoeDetailsModel travels under the "path" key, not a plain path
                // string.
                intent.putExtra("path", model);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(audioItemsAdapter);
    }

    /**
     * Same as getMediaFIles but with a one-column layout; its callers reach it only while
     * isListAudio is true.
     */
    private void getMediaFIlesList() {
        recyclerView = findViewById(R.id.recyclerViewVideo);
        audioItemsAdapter = new AudioItemsAdapter(mEditorMusicDatas, isListAudio, MediaActivity.this, new OnclickRecyclerViewAudio() {
            @Override
            public void onClick(VidoeDetailsModel model) {
                Intent intent;
                if (Constant.VIDEO_ITEM_GOTO_ACTIVITY == 4) {
                    intent = new Intent(MediaActivity.this, AudioCompressorActivity.class);
                } else {
                    intent = new Intent(MediaActivity.this, AudioCutterActivity.class);
                }
                intent.putExtra("path", model);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(audioItemsAdapter);
    }

    /**
     * Shows a progress dialog, runs getMusicFiles on a new single-thread executor, then posts to
     * the main looper, which shows the tracks in the layout isListAudio selects, or a toast when
     * none were found.
     */
    private void mLoadAllMusicFiles() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        final ProgressDialog Progress_Dialog = new ProgressDialog(this);
        Progress_Dialog.setTitle("Please wait");
        Progress_Dialog.setMessage("Loading music...");
        Progress_Dialog.show();

        Executors.newSingleThreadExecutor().execute(() -> {
            mEditorMusicDatas = getMusicFiles(getContentResolver());
            // Only the first track's path is kept, as a marker that the UI step compares with
            // "record".
            if (mEditorMusicDatas.size() > 0) {
                EditorFilename = mEditorMusicDatas.get(0).getTrack_data();
            } else {
                EditorFilename = "record";
            }
            uiHandler.post(() -> {
                if (!EditorFilename.equals("record")) {
                    if (isListAudio) {
                        getMediaFIlesList();
                    } else {
                        getMediaFIles();
                    }
                } else {
                    // The toast appears only when the query returned no tracks at all.
                    if (mEditorMusicDatas.size() == 0)
                        Toast.makeText(getApplicationContext(), "No Music found in device\nPlease add music in sdCard", Toast.LENGTH_LONG).show();
                }
                // Dismissed inside the posted step, after the adapter is built, on both the found
                // and the empty path.
                Progress_Dialog.dismiss();
            });
        });
    }

    /**
     * This class is responsible for getting audio file from device storage
     */
    public class EditorLoadMusics extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute, so each run of
         * the task shows its own dialog.
         */
        ProgressDialog Progress_Dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Progress_Dialog = new ProgressDialog(MediaActivity.this);
            Progress_Dialog.setTitle("Please wait");
            Progress_Dialog.setMessage("Loading music...");
            Progress_Dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread with the same query and the same "record" marker as
            // mLoadAllMusicFiles; all view work waits for onPostExecute.
            mEditorMusicDatas = getMusicFiles(getContentResolver());
            if (mEditorMusicDatas.size() > 0) {
                EditorFilename = mEditorMusicDatas.get(0).getTrack_data();
            } else {
                EditorFilename = "record";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Here the dialog is dismissed before the adapter is built, the reverse of the order
            // in mLoadAllMusicFiles.
            Progress_Dialog.dismiss();
            if (!EditorFilename.equals("record")) {
                if (isListAudio) {
                    getMediaFIlesList();
                } else {
                    getMediaFIles();
                }
            } else {
                if (mEditorMusicDatas.size() == 0)
                    Toast.makeText(getApplicationContext(), "No Music found in device\nPlease add music in sdCard", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Reads MediaStore rows flagged IS_MUSIC, ordered by title ascending. Rows with an empty DATA
     * path are skipped. AudioCutterSelectionActivity lists the same tracks.
     */
    static ArrayList<MusicData> getMusicFiles(ContentResolver contentResolver) {
        ArrayList<MusicData> tempAudioList = new ArrayList<>();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
        };
        Cursor songCursor = contentResolver.query(songUri, proj, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        int songId, title, display_name, data, duration, size;

        // Column indices are looked up once, before the loop. getColumnIndex returns -1 for a
        // missing column, while SIZE uses getColumnIndexOrThrow, which throws
        // IllegalArgumentException instead.
        songId = songCursor.getColumnIndex(MediaStore.Audio.Media._ID);
        title = songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        display_name = songCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        data = songCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        duration = songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        size = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
        while (songCursor.moveToNext()) {
            String currentData = songCursor.getString(data);
            // Rows with a null or empty DATA path are skipped before any other column is read.
            if (!isAudioFile(currentData)) {
                continue;
            }
            MusicData musicData = new MusicData();
            musicData.track_Id = songCursor.getLong(songId);
            musicData.track_Title = songCursor.getString(title);
            musicData.track_data = currentData;
            musicData.track_duration = songCursor.getLong(duration);
            musicData.track_displayName = songCursor.getString(display_name);
            // SIZE is the MediaStore value for the row; the actual length of the file is checked
            // separately below.
            musicData.setTrack_Size(songCursor.getLong(size));
            File file = new File(currentData);
            // File.length() returns 0 for a path that no longer exists, so this check drops tracks
            // whose file is gone as well as files of two bytes or fewer. For example, a row for a
            // deleted 3 MB song reports length 0 and is skipped.
            if (file.length() > 2) {
                tempAudioList.add(musicData);
            }
        }
        // Closed once every row has been read; the returned list holds only the values copied into
        // MusicData objects.
        songCursor.close();
        return tempAudioList;
    }

    /**
     * Returns true for any non-null, non-empty path; TextUtils.isEmpty treats null as empty, and
     * neither the extension nor the MIME type is checked.
     */
    private static boolean isAudioFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return true;
        }
    }

}
