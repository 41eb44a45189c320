/*
 * An ImageButton subclass that adds no behaviour of its own: each of its three constructors passes
 * its arguments straight to the matching ImageButton constructor, so layouts can inflate it.
 */
package com.lorvomex.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button used by the app's layouts.
 */
public class SolidImageButton extends ImageButton {

    public SolidImageButton(Context context) {
        super(context);
    }

    public SolidImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolidImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
