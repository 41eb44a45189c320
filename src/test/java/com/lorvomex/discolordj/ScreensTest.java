/*
 * Checks the frames that the main menu and the line, source and profile screens write to the
 * connected speaker. BleTestSupport records the last frame written. The tests also show how bits
 * set in DiscolorDJ.on_line_decive and on_line_decive2 change which screen a button opens and
 * which inputs are enabled. Each test calls reconnect() first, so the menu has a link.
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.howfun.music.MusicPlayerTabWidget;
import com.ruimatech.SpeakerPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 3, jobs 5 and 6: the main menu's mode buttons and the line, source and profiles screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * This holds the main menu and the record of written frames for every tap below.
     */
    private final BleTestSupport speaker = new BleTestSupport();

    /** The last frame written to the device, as hex. */
    private String written() {
        // speaker.written() returns the latest frame's bytes, and comparing them as hex gives
        // readable failures.
        return BytesUtils.BytesToString(speaker.written());
    }

    /** Taps a main menu button; returns the screen it opened. */
    private Intent tap(int button) {
        speaker.menu.findViewById(button).performClick();
        // getNextStartedActivity takes one intent from the queue, so every tap must be read once,
        // or a later read returns a stale intent.
        return shadowOf(speaker.menu).getNextStartedActivity();
    }

    private String opened(int button) {
        return tap(button).getComponent().getClassName();
    }

    private Activity open(int button) throws Exception {
        Intent intent = tap(button);
        // The screen named in the intent is built and set up from its class name, with the same
        // intent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void mainMenuButtonsWriteTheirModeAndOpenTheirScreen() throws Exception {
        speaker.reconnect();
        DiscolorDJ app = (DiscolorDJ) speaker.menu.getApplication();
        assertEquals(MusicPlayerTabWidget.class.getName(), opened(R.id.sib_music));
        // Music writes its mode frame before opening the player screen.
        assertEquals("55 AA 01 01 02 03 F9", written());
        assertEquals(ActivityProfiles.class.getName(), opened(R.id.sib_light));
        // Light and equalizer only open their screens, and no frame is asserted for them.
        assertEquals(ActivitySound.class.getName(), opened(R.id.sib_equalizer));
        assertEquals(ActivityLine.class.getName(), opened(R.id.sib_line));
        assertEquals("55 AA 01 01 02 06 F6", written());
        assertEquals(ActivityFM.class.getName(), opened(R.id.sib_fm));
        assertEquals("55 AA 01 01 02 05 F7", written());
        // The FM frame is kept so the test can prove the next taps write nothing; assertSame
        // compares the array object itself.
        byte[] fm = speaker.written();
        assertEquals(ActivityUSB_SD_Play.class.getName(), opened(R.id.sib_usb));
        // USB and SD open the same screen and tell it apart through is_usb: true for USB and false
        // for SD.
        assertTrue(app.is_usb);
        assertEquals(ActivityUSB_SD_Play.class.getName(), opened(R.id.sib_SD));
        assertFalse(app.is_usb);
        // With 0x2400 ORed in, USB and SD open Activity_mp5, and line then opens ActivitySource.
        DiscolorDJ.on_line_decive |= 0x2400;
        assertEquals(Activity_mp5.class.getName(), opened(R.id.sib_usb));
        assertEquals(Activity_mp5.class.getName(), opened(R.id.sib_SD));
        assertEquals(ActivitySource.class.getName(), opened(R.id.sib_line));
        // None of the five taps since FM wrote a new frame.
        assertSame(fm, speaker.written());
    }

    @Test
    public void lineSourceAndProfilesScreensWriteTheirCommands() throws Exception {
        speaker.reconnect();
        Activity line = open(R.id.sib_line);
        line.findViewById(R.id.sib_on).performClick();
        // The line screen's on and off buttons each write their own frame.
        assertEquals("55 AA 00 04 07 F5", written());
        line.findViewById(R.id.sib_off).performClick();
        assertEquals("55 AA 00 04 08 F4", written());

        // With 0x200 set, the line button opens ActivitySource in place of ActivityLine.
        DiscolorDJ.on_line_decive |= 0x200;
        Activity source = open(R.id.sib_line);
        int[] inputs = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};
        int[] labels = {R.id.aux, R.id.linein, R.id.optical, R.id.coa, R.id.hdmi};
        String[] frames = {"0B F1", "06 F6", "07 F5", "08 F4", "0C F0"};
        for (int i = 0; i < 5; i++) {
            source.findViewById(inputs[i]).performClick();
            assertEquals("55 AA 01 01 02 " + frames[i], written());
            for (int j = 0; j < 5; j++) {
                // The selected label turns 0xff000000 and the others 0xff4aafb6; the fifth input
                // uses its own marked and cleared background drawables.
                assertEquals(i == j ? 0xff000000 : 0xff4aafb6,
                        ((TextView) source.findViewById(labels[j])).getCurrentTextColor());
                int marked = j == 4 ? R.drawable.shape_button_bg6 : R.drawable.button_bg13;
                int cleared = j == 4 ? R.drawable.shape_button_bg7 : R.drawable.button_bg14;
                assertEquals(i == j ? marked : cleared, shadowOf(((ImageView) source
                        .findViewById(inputs[j])).getDrawable()).getCreatedFromResId());
            }
        }
        TextView mute = (TextView) source.findViewById(R.id.lineonoff);
        source.findViewById(R.id.sib_on_off).performClick();
        // Mute toggles: the first tap writes the on frame and shows MUTE, and the second writes
        // the off frame and shows UNMUTE.
        assertEquals("55 AA 00 04 07 F5 MUTE", written() + " " + mute.getText());
        source.findViewById(R.id.sib_on_off).performClick();
        assertEquals("55 AA 00 04 08 F4 UNMUTE", written() + " " + mute.getText());

        // With on_line_decive2 set to 0x05, a freshly opened source screen enables only the first
        // three inputs.
        DiscolorDJ.on_line_decive2 = 0x05;
        source = open(R.id.sib_line);
        boolean[] enabled = {true, true, true, false, false};
        for (int i = 0; i < 5; i++) {
            assertEquals(enabled[i], source.findViewById(inputs[i]).isEnabled());
        }

        GridView tiles = (GridView) open(R.id.sib_light).findViewById(R.id.gv_profiles);
        tiles.performItemClick(null, 0, 0);
        assertEquals("55 AA 01 08 06 01 F0", written());
        // The frame follows the position, not the id: position 0 writes 01 and position 11 writes
        // 0C, which is the position plus one.
        tiles.performItemClick(null, 11, 0);
        assertEquals("55 AA 01 08 06 0C E5", written());
    }
}
