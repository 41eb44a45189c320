/*
 * Small stand-in for the howfun music player library (com.howfun.music.control): replaces its
 * remote player interface with a plain one that the bound MusicService's binder implements.
 */
package com.howfun.music.control;

import android.os.RemoteException;

/**
 * Controls the player of MusicService.
 */
public interface IMusicService {
    /**
     * Plays the file at path from its start, in place of whatever was playing.
     */
    void play(String path) throws RemoteException;

    /**
     * Stops playing; nothing is playing afterwards.
     */
    void stop() throws RemoteException;
}
