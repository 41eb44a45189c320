package com.jieli.component.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the library's screens.
 */
public class Jl_BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();

    /**
     * Shows fragment in the container under tag, in place of what the container held.
     */
    public void changeFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }
}
