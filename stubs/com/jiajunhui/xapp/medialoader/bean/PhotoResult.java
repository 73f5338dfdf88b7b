package com.jiajunhui.xapp.medialoader.bean;

import java.util.List;

/**
 * Stand-in for medialoader's PhotoResult, written from the app's calls: the folders found, in the
 * order of their first item.
 */
public class PhotoResult {

    private final List<PhotoFolder> folders;

    public PhotoResult(List<PhotoFolder> folders) {
        this.folders = folders;
    }

    public List<PhotoFolder> getFolders() {
        return folders;
    }
}
