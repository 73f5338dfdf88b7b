package com.jiajunhui.xapp.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for medialoader's PhotoFolder, written from the app's calls: the items of one
 * directory, named after it.
 */
public class PhotoFolder {

    private final String name;
    private final List<PhotoItem> items = new ArrayList<>();

    public PhotoFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PhotoItem> getItems() {
        return items;
    }
}
