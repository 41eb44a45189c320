/*
 * Small stand-in for the howfun music player library (com.howfun.music): replaces its play list,
 * one shared list of audio files.
 */
package com.howfun.music;

import java.util.ArrayList;
import java.util.List;

/**
 * The one play list of the process.
 */
public class PlayList {
    public static PlayList instance = new PlayList();

    public List<AudioFile> files = new ArrayList<>();

    private PlayList() {
    }
}
