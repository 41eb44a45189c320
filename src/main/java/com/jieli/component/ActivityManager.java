/*
 * Keeps one process-wide record of the currently resumed activity, updated by lifecycle callbacks
 * that init registers on the Application. Until init has run with the application, no callback
 * fires and getTopActivity returns null. Only the resume and pause callbacks change the record;
 * the others are empty.
 */
package com.jieli.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the resumed activity through the application's lifecycle callbacks.
 */
public class ActivityManager {
    /**
     * Created lazily under the class lock in getInstance, so init and getTopActivity callers share
     * the same instance.
     */
    private static ActivityManager instance;
    private Activity topActivity;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The record is cleared only when the pausing activity is the one recorded, so a pause
            // for some other activity never erases a newer resume.
            if (topActivity == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public static void init(Application application) {
        // getInstance creates the singleton if needed, so these callbacks update the same instance
        // that getTopActivity later reads.
        application.registerActivityLifecycleCallbacks(getInstance().callbacks);
    }

    /**
     * The resumed activity on top, or null when none is resumed.
     */
    public Activity getTopActivity() {
        return topActivity;
    }
}
