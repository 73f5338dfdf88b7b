package com.jiajunhui.xapp.medialoader.bean;

import java.util.List;

/**
 * Stand-in for medialoader's VideoResult, written from the app's calls: the folders found, in the
 * order of their first item.
 */
public class VideoResult {

    private final List<VideoFolder> folders;

    public VideoResult(List<VideoFolder> folders) {
        this.folders = folders;
    }

    public List<VideoFolder> getFolders() {
        return folders;
    }
}
