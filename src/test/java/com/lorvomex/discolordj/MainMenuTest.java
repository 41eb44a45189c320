/*
 * Launches the app and checks that it lands on ActivityMainmenu1, that every mode button carries a
 * numeric tag, and that the title uses the bundled POPSTAR font. It then checks that the connect
 * button starts ActivityDiscoverBLE.
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorvomex.widget.button.SolidImageButton;
import com.ruimatech.SpeakerPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Each id must resolve to a SolidImageButton, or the cast in the loop throws.
     */
    private static final int[] BUTTONS = {R.id.sib_music, R.id.sib_light, R.id.sib_bt, R.id.sib_tf,
            R.id.sib_equalizer, R.id.sib_line, R.id.sib_fm, R.id.sib_SD, R.id.sib_usb};

    @Test
    public void mainMenuShowsItsButtonsAndConnectOpensDiscovery() throws Exception {
        Activity menu = AppStart.launch();
        assertEquals(ActivityMainmenu1.class, menu.getClass());
        for (int id : BUTTONS) {
            SolidImageButton button = (SolidImageButton) menu.findViewById(id);
            // There is no assertion here: parseInt throws NumberFormatException on a null or
            // non-numeric tag, which fails the test.
            Integer.parseInt((String) button.getTag());
        }
        TextView title = (TextView) menu.findViewById(R.id.apptile);
        // ShadowTypeface keeps the font description it was created from, so the asset file name
        // can be compared.
        assertEquals("POPSTAR_0.TTF", ((ShadowTypeface) Shadow.extract(title.getTypeface()))
                .getFontDescription().getFamilyName());

        menu.findViewById(R.id.sib_bt).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityDiscoverBLE.class.getName(), next.getComponent().getClassName());
    }
}
