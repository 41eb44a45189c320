/*
 * Small stand-in for the howfun music player library (com.howfun.music): replaces its audio file
 * entry, which the app saves and restores with Gson.
 */
package com.howfun.music;

/**
 * One playable file: its title and its path on the phone.
 */
public class AudioFile {
    private String title;
    private String path;

    public AudioFile(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    /**
     * The text a list row shows: the title, else the path.
     */
    @Override
    public String toString() {
        return title != null ? title : path;
    }
}
