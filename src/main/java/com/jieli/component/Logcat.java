/*
 * Static logging helpers that pass tag and message straight to android.util.Log at info, warning
 * and error level.
 */
package com.jieli.component;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logcat {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
