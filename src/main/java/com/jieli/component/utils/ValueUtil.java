package com.jieli.component.utils;

import android.content.Context;

/**
 * Unit conversions.
 */
public class ValueUtil {

    /**
     * dp to whole pixels, rounded, e.g. 10 dp at density 2 gives 20.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
