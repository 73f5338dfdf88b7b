package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for medialoader's VideoFolder, written from the app's calls: the items of one
 * directory, named after it.
 */
public class VideoFolder {

    private final String name;
    private final List<VideoItem> items = new ArrayList<>();

    public VideoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<VideoItem> getItems() {
        return items;
    }
}
