/*
 * Small stand-in for the howfun music player library (com.howfun.music): replaces its player
 * service with a bound service playing local files through MediaPlayer.
 */
package com.howfun.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.howfun.music.control.IMusicService;

import java.io.IOException;

/**
 * Plays one file at a time; its binder is the IMusicService that controls it.
 */
public class MusicService extends Service {
    private static final String TAG = "MusicService";

    public enum Repeat {
        none, one, all
    }

    private final IBinder binder = new PlayerBinder();
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void play(String path) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // A missing or unreadable file plays nothing.
            Log.w(TAG, "cannot play " + path, e);
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private class PlayerBinder extends Binder implements IMusicService {
        @Override
        public void play(String path) {
            MusicService.this.play(path);
        }

        @Override
        public void stop() {
            release();
        }
    }
}
