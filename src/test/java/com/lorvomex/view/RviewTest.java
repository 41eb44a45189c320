/*
 * Builds an Rview knob from a drawable, lays it out, draws it once, and drags a touch round its
 * centre. It checks the progress values reported between the start and stop callbacks and that
 * setProgress clamps to the range 0 to the max. It also checks that a knob with no picture
 * measures like a plain View.
 */
package com.lorvomex.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Issue 3, job 12: the knob turns when dragged round its centre and reports progress. */
@RunWith(RobolectricTestRunner.class)
public class RviewTest {

    @Test
    public void knobTurnsWhenDraggedAndClampsProgress() {
        Rview knob = new Rview(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/appgraphicinterface1").build());
        // measure(0, 0) is UNSPECIFIED in both directions, so the size comes from the drawable.
        knob.measure(0, 0);
        int size = knob.getMeasuredWidth();
        knob.layout(0, 0, size, knob.getMeasuredHeight());
        knob.draw(new Canvas(Bitmap.createBitmap(size, knob.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        knob.setProgressMax(100);
        List<String> seen = new ArrayList<>();
        knob.setOnSeekBarChangeListener(new Rview.OnSeekBarChangeListener() {
            public void onProgressChanged(int progress) {
                seen.add("" + progress);
            }

            public void onStartTrackingTouch() {
                seen.add("start");
            }

            public void onStopTrackingTouch() {
                seen.add("stop");
            }
        });
        // The six points sit 40 px from the centre: below, left, up-left, up-right, right and
        // down-right, so the drag sweeps round the knob.
        float c = size / 2f;
        float[][] path = {{c, c + 40}, {c - 40, c}, {c - 40, c - 40}, {c + 40, c - 40}, {c + 40, c}, {c + 40, c + 40}};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, path[i][0], path[i][1], 0));
        }
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c + 40, c + 40, 0));
        // Progress grows with the sweep and ends at 100, the max set above.
        assertEquals("[start, 31, 46, 77, 93, 100, stop]", seen.toString());
        assertEquals(100, knob.getProgress());
        // 150 clamps down to the max of 100, and -5 clamps up to 0.
        knob.setProgress(150);
        assertEquals(100, knob.getProgress());
        knob.setProgress(-5);
        assertEquals(0, knob.getProgress());

        // Declared without a picture, it measures as a plain view.
        Rview bare = new Rview(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // The width is EXACTLY 50, and with no drawable the knob takes it as given.
        bare.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), 0);
        assertEquals(50, bare.getMeasuredWidth());
    }
}
