package com.example.jean.jcplayer.model;

import java.io.File;

/**
 * Stand-in for jcplayer's JcAudio, written from the app's calls: one track of a playlist.
 */
public class JcAudio {

    private final String title;
    private final String path;

    private JcAudio(String title, String path) {
        this.title = title;
        this.path = path;
    }

    /**
     * Titled with the file's name.
     */
    public static JcAudio createFromFilePath(String filePath) {
        return new JcAudio(new File(filePath).getName(), filePath);
    }

    public static JcAudio createFromFilePath(String title, String filePath) {
        return new JcAudio(title, filePath);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
