/*
 * Exercises the music player reached from the main menu. Opening MusicPlayerTabWidget binds a
 * MusicService that the test creates itself, and an empty play list is filled from a fake
 * MediaStore provider. Tapping a row plays its file through a shadow MediaPlayer, the list is kept
 * across a restart, and two back presses end in System.exit. reset() clears the static PlayList
 * and service so that tests don't see each other's state. It also registers paths A and B with
 * ShadowMediaPlayer so that playing them works.
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.howfun.music.AudioFile;
import com.howfun.music.MusicPlayerTabWidget;
import com.howfun.music.MusicService;
import com.howfun.music.PlayList;
import com.ruimatech.SpeakerPro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * The music jobs (issue 5), each started from the main menu: the player screen and its bound
 * MusicService, the play list from MediaStore, playing a row, the saved play list, back twice.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private static final String A = "/sdcard/Music/a.mp3";
    private static final String B = "/sdcard/Music/b.mp3";

    private DiscolorDJ app;
    private IBinder binder;
    /**
     * This holds the shadow of the most recently created MediaPlayer, set by the create listener
     * in reset().
     */
    private ShadowMediaPlayer player;
    /**
     * This is the player's state recorded inside the exit hook, just before System.exit turns into
     * an exception.
     */
    private State atExit;

    /** The phone's MediaStore: the audio in rows, each a title and a path. */
    public static class PhoneAudio extends ContentProvider {
        /**
         * The rows are static so that each test can swap them before the provider is queried; the
         * empty default gives an empty list.
         */
        static String[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values go only into columns named in the caller's projection; columns the caller did
            // not name get no value.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.newRow().add(MediaStore.Audio.Media.TITLE, row[0])
                        .add(MediaStore.Audio.Media.DATA, row[1]);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset() {
        // PlayList.instance is a process-wide singleton, so its files are cleared before each
        // test.
        PlayList.instance.files.clear();
        DiscolorDJ.mService = null;
        app = (DiscolorDJ) RuntimeEnvironment.getApplication();
        // The create listener catches each new player's shadow, so the tests inspect the one
        // MusicService actually uses.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        for (String path : new String[]{A, B}) {
            // Each path gets a 60000 ms duration and no preparation delay. ShadowMediaPlayer
            // rejects data sources that have no registered media info.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Clicks the menu's music button and opens the screen it starts; MusicService answers the bind. */
    private ListView openPlayer(Activity menu) {
        menu.findViewById(R.id.sib_music).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(MusicPlayerTabWidget.class.getName(), started.getComponent().getClassName());
        // The service is created and bound by hand; registering its binder lets the screen's
        // bindService receive it.
        binder = Robolectric.setupService(MusicService.class).onBind(started);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), binder);
        Activity screen = Robolectric.buildActivity(MusicPlayerTabWidget.class, started).setup().get();
        // Idling the main looper delivers the service connection and any posted work before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the first child of the content frame.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the step that ends in System.exit, which throws instead; notes the player then. */
    private void untilExit(Runnable step) {
        // AppStart.trapExit runs this hook and then makes System.exit throw SecurityException;
        // atExit is null if no player was created.
        AppStart.trapExit(() -> atExit = player == null ? null : player.getState());
        try {
            step.run();
            // Reaching this line means the step returned without calling System.exit.
            fail("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            // The security manager is removed even on failure, so the trap does not outlast this
            // step.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void musicButtonOpensPlayerThatBindsMusicService() throws Exception {
        openPlayer(AppStart.launch());
        // The application holds the very binder the test registered.
        assertSame(binder, app.getMService());
    }

    @Test
    public void emptyListIsFilledFromPhoneAudio() throws Exception {
        Activity menu = AppStart.launch();
        // Registering under MediaStore.AUTHORITY sends the player's audio queries to PhoneAudio.
        Robolectric.setupContentProvider(PhoneAudio.class, MediaStore.AUTHORITY);
        PhoneAudio.rows = new String[0][];
        // With no rows in MediaStore, the list stays empty.
        assertEquals(0, openPlayer(menu).getCount());

        // Opening the player again with two rows fills the still-empty list in provider order, so
        // row 1 is Song B with path B.
        PhoneAudio.rows = new String[][]{{"Song A", A}, {"Song B", B}};
        ListView list = openPlayer(menu);
        assertEquals(2, list.getCount());
        assertEquals("Song B", list.getItemAtPosition(1).toString());
        assertEquals(B, PlayList.instance.files.get(1).getPath());
    }

    @Test
    public void tapPlaysTheRowAndStopStopsIt() throws Exception {
        Activity menu = AppStart.launch();
        PlayList.instance.files.add(new AudioFile("Song A", A));
        PlayList.instance.files.add(new AudioFile("Song B", B));
        // Tapping position 1, Song B, gives the shadow player B's data source and starts it.
        openPlayer(menu).performItemClick(null, 1, 1);
        assertEquals(DataSource.toDataSource(B), player.getDataSource());
        assertEquals(State.STARTED, player.getState());

        app.getMService().stop();
        // After stop, the state is anything but STARTED.
        assertNotEquals(State.STARTED, player.getState());
    }

    @Test
    public void playListSurvivesRestartOnce() throws Exception {
        Activity menu = AppStart.launch();
        PlayList.instance.files.add(new AudioFile("Song A", A));
        // Destroying the main menu saves the play list and then exits; the exit is trapped.
        untilExit(() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(menu));

        // Clearing the list stands for a new process that has lost everything in memory.
        PlayList.instance.files.clear(); // a new process
        // After two launches the list must still hold one entry, so loading the saved list twice
        // must not duplicate it.
        AppStart.launch();
        AppStart.launch();
        assertEquals(1, PlayList.instance.files.size());
        assertEquals(A, PlayList.instance.files.get(0).getPath());
    }

    @Test
    public void backTwiceStopsMusicBeforeExit() throws Exception {
        Activity menu = AppStart.launch();
        PlayList.instance.files.add(new AudioFile("Song A", A));
        openPlayer(menu).performItemClick(null, 0, 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed without leaving, and the music keeps playing.
        assertTrue(menu.dispatchKeyEvent(back));
        assertEquals(State.STARTED, player.getState());

        untilExit(() -> menu.dispatchKeyEvent(back));
        // At the moment of exit the player was not started; a null atExit also passes.
        assertNotEquals(State.STARTED, atExit);
    }
}
