package com.brirodor.videocompressor.model;

import java.io.Serializable;

/**
 * One video or audio item handed from a list to the screen that works on it, under the "path"
 * extra. Size is in bytes and duration in milliseconds.
 */
public class VidoeDetailsModel implements Serializable {
    private String displayName;
    private String path;
    private long size;
    private long duration;

    public VidoeDetailsModel(String displayName, String path, long size, long duration) {
        this.displayName = displayName;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
