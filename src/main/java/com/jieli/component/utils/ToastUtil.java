/*
 * Shows short toasts with a stored context. init must be called first; before that, every show
 * call silently does nothing.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts shown through the application context given to init.
 */
public class ToastUtil {
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept instead of the given one, so the static field never
        // holds an activity.
        sContext = context.getApplicationContext();
    }

    public static void showToastShort(String msg) {
        if (sContext != null) {
            Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastShort(int resId) {
        if (sContext != null) {
            Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
