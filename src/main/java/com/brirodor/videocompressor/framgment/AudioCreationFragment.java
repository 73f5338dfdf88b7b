/*
 * Lists the app's saved audio or video outputs in a three-column grid and opens a player for the
 * tapped file. Each loader works out the storage root from the app's external files path, lists
 * one folder, and builds a MusicData or VideoItem entry for each file, with its duration read
 * through MediaMetadataRetriever. The matching getXxxFIles method then gives that list to an
 * adapter, whose click callback starts AudioPlayerActivity or VideoPlayerActivity with a
 * VideoPlayerModel extra. Any exception while loading is swallowed, so loading simply stops at
 * that point.
 */
package com.brirodor.videocompressor.framgment;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.activity.AudioPlayerActivity;
import com.brirodor.videocompressor.activity.VideoPlayerActivity;
import com.brirodor.videocompressor.adapter.AudioItemsAdapter;
import com.brirodor.videocompressor.adapter.VideoItemsAdapter;
import com.brirodor.videocompressor.listner.OnclickRecyclerViewAudio;
import com.brirodor.videocompressor.model.MusicData;
import com.brirodor.videocompressor.model.VideoPlayerModel;
import com.brirodor.videocompressor.model.VidoeDetailsModel;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds lists of audio or video files from folders under the external storage root. The loaders
 * fill the data lists, and the getXxxFIles methods then attach an adapter, which needs
 * onCreateView to have run first; onCreateView runs the pair that the "chekc" argument from
 * TabsCreationAdapter picks (0 videos, otherwise audio).
 */
public class AudioCreationFragment extends Fragment {


    private VideoItemsAdapter videoItemsAdapter;
    private View view;
    private AudioItemsAdapter audioItemsAdapter;
    private RecyclerView recyclerView;
    /**
     * mBaseFolderPath holds the app's external files directory; kept holds the part of that path
     * before "/Android", used as the storage root.
     */
    private String mBaseFolderPath, kept;
    private ArrayList<MusicData> mEditorMusicDatas;
    private ArrayList<VideoItem> mEditorVidoeDatas;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_audio_creation, container, false);
        // requireArguments throws if the fragment was created without arguments, and a missing
        // "chekc" key reads as 0, which shows videos.
        if (requireArguments().getInt("chekc") == 0) {
            loadallVideosFiles();
            getVideoFIles();
        } else {
            loadallFiles();
            getMediaFIles();
        }
        return view;
    }

    private void getMediaFIles() {

        recyclerView = view.findViewById(R.id.recyclerView);
        audioItemsAdapter = new AudioItemsAdapter(mEditorMusicDatas, false,getContext(),new OnclickRecyclerViewAudio() {
            @Override
            public void onClick(VidoeDetailsModel vidoeDetailsModel) {
                Intent in=new Intent(getContext(),AudioPlayerActivity.class);
                // The audio player gets an empty display name and the tapped path, under the extra
                // key "path"; the video branch uses a different key.
                VideoPlayerModel videoPlayerModel=new VideoPlayerModel("",vidoeDetailsModel.getPath(),1);

                in.putExtra("path",videoPlayerModel);

                startActivityWithLog(AudioCreationFragment.this, in);

            }

            // Logs the call, then starts the activity from this fragment; a null intent is
            // skipped.
            public void startActivityWithLog(AudioCreationFragment fragment, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brirodor/videocompressor/framgment/AudioCreationFragment;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                fragment.startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(audioItemsAdapter);
    }

    private void loadallFiles() {
        try {
            mBaseFolderPath = getContext().getExternalFilesDir(null).getAbsolutePath();

            // Strip the app-specific part to get the storage root
            int index = mBaseFolderPath.indexOf("/Android");
            // E.g. "/storage/emulated/0/Android/data/app/files" gives "/storage/emulated/0". If
            // "/Android" is absent, indexOf returns -1, substring throws, and the catch ends
            // loading.
            kept = mBaseFolderPath.substring(0, index);
            // From API 30 the app saves under the public Music folder, as MyCreationFragment reads.
            File dir = new File(kept, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.DIRECTORY_MUSIC + File.separator : "") + "Fast Video Compressor/Fast Audios");

            // Creates the folder and any missing parent folders on first run.
            if (!dir.exists())
                dir.mkdirs();
            File[] files = dir.listFiles();
            mEditorMusicDatas = new ArrayList<>();
            if (files.length != 0) {
                for (int i = 0; i < files.length; i++)
                {
                    String path = files[i].toString();
                    System.out.println(path);

                    MusicData musicData = new MusicData();
                    musicData.setTrack_data(path);
                    // getDuration returns 0 when the length can't be read, so unreadable files are
                    // still listed, with a duration of zero.
                    musicData.setTrack_duration(getDuration(path));
                    musicData.setTrack_displayName(getFileName(path));
                        mEditorMusicDatas.add(musicData);


                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads the duration metadata in milliseconds. Any failure, such as a file that can't be
     * opened or a missing or non-numeric value, yields 0. The retriever is released in the finally
     * block even when parsing throws.
     */
    private int getDuration(String filePath) {
        int duration = 0;
        try {
            Uri uri = Uri.parse(filePath);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(getContext(), uri);
                String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Integer.parseInt(durationStr);
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {

        }
        return duration;
    }

    private String getFileName(String filePath) {
        // E.g. ".../Fast Audios/song.mp3" gives "song.mp3"; a path with no slash is returned
        // whole, because lastIndexOf gives -1.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    private void getVideoFIles() {
        recyclerView = view.findViewById(R.id.recyclerView);
        videoItemsAdapter = new VideoItemsAdapter(mEditorVidoeDatas, getContext(), new OnclickRecyclerViewAudio() {
            @Override
            public void onClick(VidoeDetailsModel vidoeDetailsModel) {
                Intent in =new Intent(getContext(), VideoPlayerActivity.class);
                // Unlike the audio branch, this passes the display name along and uses the extra
                // key "path_palyer".
                VideoPlayerModel videoPlayerModel=new VideoPlayerModel(vidoeDetailsModel.getDisplayName(),vidoeDetailsModel.getPath(),1);

                in.putExtra("path_palyer",videoPlayerModel);
                startActivityWithLog(AudioCreationFragment.this, in);
            }

            public void startActivityWithLog(AudioCreationFragment fragment, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brirodor/videocompressor/framgment/AudioCreationFragment;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                fragment.startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoItemsAdapter);
    }



    private void loadallVideosFiles() {
        try {
            // Without a context, mBaseFolderPath keeps its earlier value; if that is null, the
            // indexOf call throws into the catch.
            if (getContext() != null)
                mBaseFolderPath = getContext().getExternalFilesDir(null).getAbsolutePath();

            int index = mBaseFolderPath.indexOf("/Android");
            kept = mBaseFolderPath.substring(0, index);
            // From API 30 the app saves under the public Movies folder, as MyCreationFragment reads.
            File dir = new File(kept, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.DIRECTORY_MOVIES + File.separator : "") + "Fast Video Compressor/Fast Videos");

            if (!dir.exists())
                dir.mkdirs();
            File[] files = dir.listFiles();
            mEditorVidoeDatas = new ArrayList<>();
            // This branch also checks for a null listing, which listFiles returns when the folder
            // can't be read.
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++)
                {
                    String path = files[i].toString();
                    System.out.println(path);

                    VideoItem videoItem = new VideoItem();
                    videoItem.setPath(path);
                    videoItem.setDuration(getDuration(path));
                    videoItem.setDisplayName(getFileName(path));
                    // The size comes from File.length, which is 0 for a file that is missing;
                    // VideoItemsAdapter formats it for display.
                    videoItem.setSize(new File(path).length());
                    mEditorVidoeDatas.add(videoItem);

                }
            }

        } catch (Exception ignored) {
        }
    }
}
