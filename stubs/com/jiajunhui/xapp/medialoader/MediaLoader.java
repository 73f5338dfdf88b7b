/*
 * Each load runs its query on a new thread and posts the result to the main looper. Folders are
 * keyed by the full path of their parent directory, so two directories with the same name stay
 * apart. Insertion order puts the folder holding the most recently modified item first. A null
 * cursor gives an empty folder list rather than an error.
 */
package com.jiajunhui.xapp.medialoader;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.jiajunhui.xapp.medialoader.bean.PhotoFolder;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.jiajunhui.xapp.medialoader.bean.PhotoResult;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;
import com.jiajunhui.xapp.medialoader.bean.VideoResult;
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack;
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for medialoader's MediaLoader, written from the app's calls. It queries the media
 * store (videos or images, newest first) through the activity's ContentResolver on a background
 * thread, groups the rows into one folder per parent directory, named after that directory, and
 * calls back on the main thread.
 */
public class MediaLoader {

    private static final MediaLoader loader = new MediaLoader();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static MediaLoader getLoader() {
        return loader;
    }

    public void loadVideos(FragmentActivity activity, OnVideoLoaderCallBack callBack) {
        new Thread(() -> {
            Map<String, VideoFolder> folders = new LinkedHashMap<>();
            try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    VideoItem item = new VideoItem();
                    item.setPath(cursor.getString(1));
                    item.setDisplayName(cursor.getString(2));
                    item.setSize(cursor.getLong(3));
                    item.setDuration(cursor.getLong(4));
                    File parent = new File(item.getPath()).getParentFile();
                    VideoFolder folder = folders.get(parent.getPath());
                    if (folder == null) {
                        folder = new VideoFolder(parent.getName());
                        folders.put(parent.getPath(), folder);
                    }
                    folder.getItems().add(item);
                }
            }
            VideoResult result = new VideoResult(new ArrayList<>(folders.values()));
            main.post(() -> callBack.onResult(result));
        }).start();
    }

    public void loadPhotos(FragmentActivity activity, OnPhotoLoaderCallBack callBack) {
        new Thread(() -> {
            Map<String, PhotoFolder> folders = new LinkedHashMap<>();
            try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    PhotoItem item = new PhotoItem();
                    item.setPath(cursor.getString(1));
                    item.setDisplayName(cursor.getString(2));
                    item.setSize(cursor.getLong(3));
                    File parent = new File(item.getPath()).getParentFile();
                    PhotoFolder folder = folders.get(parent.getPath());
                    if (folder == null) {
                        folder = new PhotoFolder(parent.getName());
                        folders.put(parent.getPath(), folder);
                    }
                    folder.getItems().add(item);
                }
            }
            PhotoResult result = new PhotoResult(new ArrayList<>(folders.values()));
            main.post(() -> callBack.onResult(result));
        }).start();
    }
}
