/*
 * getItemOffsets reserves a gap after each item, and onDraw paints a solid rectangle of the same
 * thickness inside that gap, so both must agree on size and orientation. The thickness is
 * converted from dp once in the constructor. Any orientation other than VERTICAL is treated as
 * horizontal.
 */
package com.jieli.component.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jieli.component.utils.ValueUtil;

/**
 * Divider line after each item of a RecyclerView: below it for a vertical list
 * (LinearLayoutManager.VERTICAL), to its right for a horizontal one.
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public CommonDecoration(Context context, int orientation, int color, int heightDp) {
        this.orientation = orientation;
        // For example, 1 dp at density 3 gives 3 px, and 0 dp gives no gap and no line.
        this.size = ValueUtil.dp2px(context, heightDp);
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom inset grows, leaving room below the item for the line.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts at the child's bottom edge, inside the gap reserved above, and
                // spans the parent's width minus its padding.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                // The line starts at the child's right edge and spans the parent's height minus
                // its padding.
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(),
                        left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
