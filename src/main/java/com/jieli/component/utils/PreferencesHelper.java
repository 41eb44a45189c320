/*
 * Reads and writes one app-private SharedPreferences file under a fixed name; every call looks the
 * file up again by that name.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the library's one private preferences file.
 */
public class PreferencesHelper {
    private static final String PREFERENCES_NAME = "jl_component_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        // apply saves to disk in the background, while later reads see the new value at once.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
