/*
 * Small stand-in for the howfun music player library (com.howfun.music): replaces its music screen
 * with a list of the play list's files, built in code; a tap plays the file through MusicService.
 */
package com.howfun.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.howfun.music.control.IMusicService;
import com.lorvomex.discolordj.DiscolorDJ;

import java.util.List;

/**
 * The music screen. MusicService is bound once per process through the application, so music
 * goes on after this screen closes until the main menu stops it.
 */
public class MusicPlayerTabWidget extends Activity {
    private static final String TAG = "MusicPlayerTabWidget";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DiscolorDJ app = (DiscolorDJ) getApplication();
        if (app.getMService() == null) {
            app.bindService(new Intent(app, MusicService.class), new PlayerConnection(app),
                    Context.BIND_AUTO_CREATE);
        }

        final List<AudioFile> files = PlayList.instance.files;
        if (files.isEmpty()) {
            loadPhoneAudio(files);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMusicService service = app.getMService();
                if (service == null) {
                    return;
                }
                try {
                    service.play(files.get(position).getPath());
                } catch (RemoteException e) {
                    Log.w(TAG, "play failed", e);
                }
            }
        });
        setContentView(listView);
    }

    /**
     * Adds the phone's music from MediaStore; no audio, or no permission to read it, adds nothing.
     */
    private void loadPhoneAudio(List<AudioFile> files) {
        Cursor cursor;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read audio", e);
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                files.add(new AudioFile(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Hands the service's control to the application.
     */
    private static class PlayerConnection implements ServiceConnection {
        private final DiscolorDJ app;

        PlayerConnection(DiscolorDJ app) {
            this.app = app;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IMusicService service = (IMusicService) binder;
            app.setMService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            app.setMService(null);
        }
    }
}
