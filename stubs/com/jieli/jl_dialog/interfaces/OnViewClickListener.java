/*
 * Small stand-in for the vendor's dialog library (com.jieli.jl_dialog): replaces its button click
 * callback.
 */
package com.jieli.jl_dialog.interfaces;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Told which button of which dialog was tapped.
 */
public interface OnViewClickListener {
    void onClick(View v, DialogFragment dialogFragment);
}
