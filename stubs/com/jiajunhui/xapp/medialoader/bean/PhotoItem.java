package com.jiajunhui.xapp.medialoader.bean;

/**
 * Stand-in for medialoader's PhotoItem, written from the app's calls: one image of the media
 * store.
 */
public class PhotoItem {

    private String path;
    private String displayName;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
}
