/*
 * Covers what DiscolorDJ stores and reloads, and the back-key exit. Alarm lists, channel values
 * and device names come back through loadParameters, and the device words through onCreate. The
 * launcher activity's back-key exit runs with System.exit turned into an exception, so the JVM
 * keeps running.
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.howfun.music.AudioFile;
import com.howfun.music.PlayList;
import com.howfun.music.control.IMusicService;
import com.lorvomex.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Issue 3, jobs 10 and 11: what the app keeps across a restart, and leaving it with back. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void savedListsCapabilityAndDeviceNamesSurviveARestart() {
        DiscolorDJ app = (DiscolorDJ) RuntimeEnvironment.getApplication();
        app.loadParameters();
        // Defaults on an empty store: ten alarm slots at 12:00 and off, sixteen channel values at
        // zero, and no device names or addresses.
        assertEquals(Collections.nCopies(10, "12:00"), app.alarmTimeStr);
        assertEquals(Collections.nCopies(10, false), app.alarmOn);
        assertEquals(Collections.nCopies(16, 0), app.channle_fre);
        assertTrue(app.blenamelist.isEmpty() && app.bleDevicesAddress.isEmpty());

        // Writes the last slot of each list, index 9 of 10 and 15 of 16.
        app.alarmTimeStr.set(9, "07:30");
        app.alarmOn.set(9, true);
        app.channle_fre.set(15, 875);
        BluetoothDevice[] devices = new BluetoothDevice[4];
        for (int i = 0; i < 4; i++) {
            devices[i] = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:5" + i);
        }
        app.addDeviceandblename(devices[0], "Kitchen");
        app.addDeviceandblename(devices[1], "Desk");
        app.addDeviceandblename(devices[2], "Garden");
        // A second add for a device already listed keeps its first name: Desk is still read back
        // below.
        app.addDeviceandblename(devices[1], "Again");
        // With the in-memory lists nulled, the load below must rebuild them from storage, so the
        // checks prove the values were saved.
        app.alarmTimeStr = null;
        app.blenamelist = null;
        app.loadParameters();
        assertEquals("07:30", app.alarmTimeStr.get(9));
        assertTrue(app.alarmOn.get(9));
        assertEquals(875, (int) app.channle_fre.get(15));
        assertEquals("Kitchen", app.getDeviceName(devices[0]));
        assertEquals("Desk", app.getDeviceName(devices[1]));
        assertEquals("Garden", app.getDeviceName(devices[2]));
        assertNull(app.getDeviceName(devices[3]));

        PreferencesUtil.setOnLineDecive(0x102E);
        PreferencesUtil.setOnLineDecive2(0x0105);
        PreferencesUtil.setAiDeciveType(2);
        // Zeroed first, so the values checked after onCreate can only come from PreferencesUtil.
        DiscolorDJ.on_line_decive = DiscolorDJ.on_line_decive2 = DiscolorDJ.ai_decive_type = 0;
        app.onCreate();
        assertEquals(0x102E, DiscolorDJ.on_line_decive);
        assertEquals(0x0105, DiscolorDJ.on_line_decive2);
        assertEquals(2, DiscolorDJ.ai_decive_type);
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsOnceOnlyHints() throws Exception {
        // Clears link statics that an earlier test may have left set.
        BleTestSupport.unlink();
        Activity menu = AppStart.launch();
        DiscolorDJ app = (DiscolorDJ) menu.getApplication();
        // A one-element array lets the anonymous service count its stop calls.
        int[] stops = {0};
        app.setMService(new IMusicService() {
            public void play(String path) {
            }

            public void stop() {
                stops[0]++;
            }
        });
        // One file in the play list gives the exit something to save under the last-play-list key.
        PlayList.instance.files.add(new AudioFile("Song", "/sdcard/song.mp3"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // From here on, System.exit throws SecurityException; the finally block removes the trap
        // and clears the shared play list and service.
        AppStart.trapExit(() -> { });
        try {
            assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
            // After more than two seconds the next press counts as a first press again: it only
            // hints, neither finishing nor stopping playback.
            Thread.sleep(2100);
            assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertFalse(menu.isFinishing());
            assertEquals(0, stops[0]);
            // A third press within two seconds of the second reaches System.exit, which the trap
            // turns into SecurityException.
            assertThrows(SecurityException.class, () -> menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        } finally {
            System.setSecurityManager(null);
            PlayList.instance.files.clear();
            app.setMService(null);
        }
        // stop ran on the way to the exit.
        assertTrue(stops[0] > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getLastPlayListKey(), "").contains("/sdcard/song.mp3"));
    }
}
