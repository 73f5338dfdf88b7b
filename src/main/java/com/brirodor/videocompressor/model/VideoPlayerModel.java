package com.brirodor.videocompressor.model;

import java.io.Serializable;

/**
 * The file a player screen opens. check 0 means the file was just made, so Back goes home;
 * any other value means a normal Back.
 */
public class VideoPlayerModel implements Serializable {
    private String displayName;
    private String path;
    private int check;

    public VideoPlayerModel(String displayName, String path, int check) {
        this.displayName = displayName;
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public int getCheck() {
        return check;
    }
}
