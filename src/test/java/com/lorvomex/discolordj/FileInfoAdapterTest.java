/*
 * Feeds FileInfoAdapter four TfFileInfo entries, including a repeated name and an empty one. It
 * then checks that three rows appear in first-seen order, with the empty name shown as "Unknown
 * device".
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.ruimatech.SpeakerPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 3, job 12: the device file list shows each file once, by name. */
@RunWith(RobolectricTestRunner.class)
public class FileInfoAdapterTest {

    @Test
    public void listsEachFileOnceByNameAndUnknownDeviceForNoName() {
        FileInfoAdapter files = new FileInfoAdapter(RuntimeEnvironment.getApplication());
        // The second "song.mp3" is dropped, so four adds give three rows; the empty name keeps its
        // place as row 1.
        for (String name : new String[] {"song.mp3", "", "song.mp3", "talk.wav"}) {
            files.addFile(new TfFileInfo(name));
        }
        String[] shown = {"song.mp3", "Unknown device", "talk.wav"};
        assertEquals(shown.length, files.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < shown.length; i++) {
            TextView name = (TextView) files.getView(i, null, parent).findViewById(R.id.list_item_text);
            assertEquals(shown[i], name.getText().toString());
        }
    }
}
