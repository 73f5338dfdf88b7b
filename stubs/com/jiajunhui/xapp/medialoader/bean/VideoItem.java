package com.jiajunhui.xapp.medialoader.bean;

/**
 * Stand-in for medialoader's VideoItem, written from the app's calls: one video of the media
 * store.
 */
public class VideoItem {

    private String path;
    private String displayName;
    private long size;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * In bytes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
