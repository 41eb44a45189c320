/*
 * Checks two helpers under Robolectric. One is the ASR queue's timed clearing and
 * first-in-first-out order, driven by idling the main looper on its fake clock. The other is the
 * menu helper that shows or hides the alarm item from a bit mask.
 */
package com.jieli.ai_commonlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.jieli.ai_commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 6: the library's helpers other code calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Items are put at 0 s and 9 s, and both remain at 18 s because the ten-second limit counts
     * from the latest put. At 19 s, ten seconds after that put, the queue is empty.
     */
    @Test
    public void asrQueueKeepsItemsInOrderUntilTenSecondsAfterTheLastPut() {
        AsrQueue queue = AsrQueue.getInstance();
        queue.put("first");
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        queue.put("second");
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(2, queue.size());
        assertEquals("first", queue.peek());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, queue.size());
        queue.put("a");
        queue.put("b");
        assertEquals("a", queue.poll());
        assertEquals("b", queue.poll());
        assertTrue(queue.isEmpty());
    }

    @Test
    public void initMuneShowsTheAlarmItemOnlyForTheAlarmBit() {
        Menu menu = new PopupMenu(RuntimeEnvironment.getApplication(),
                new View(RuntimeEnvironment.getApplication())).getMenu();
        menu.add(Menu.NONE, R.id.alarm, Menu.NONE, "alarm");
        // 0x2F & 0x10 == 0, so the alarm item is hidden; 0x10 alone carries the bit and shows it.
        CommonlibUtil.initMune(menu, 0x2F);
        assertFalse(menu.findItem(R.id.alarm).isVisible());
        CommonlibUtil.initMune(menu, 0x10);
        assertTrue(menu.findItem(R.id.alarm).isVisible());
    }
}
