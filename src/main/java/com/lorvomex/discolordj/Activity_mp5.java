package com.lorvomex.discolordj;

import android.content.Intent;
import android.os.Bundle;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.fragments.deviceres.DefaultMergeDeviceResFragment;
import com.jieli.component.base.Jl_BaseActivity;

/**
 * Device file list that follows whichever medium the device is reading, starting on the one chosen
 * on the main menu. Opens the connect screen on top while no device is connected through the SDK.
 */
public class Activity_mp5 extends Jl_BaseActivity {

    private DiscolorDJ app;
    /**
     * Set once the SDK has been told which medium to read.
     */
    private boolean mediumSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (DiscolorDJ) getApplicationContext();
        app.addActivity(this);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            changeFragment(android.R.id.content, DefaultMergeDeviceResFragment.newInstance(),
                    DefaultMergeDeviceResFragment.class.getSimpleName());
        }
        if (!app.isDeviceConnected()) {
            startActivity(new Intent(this, DeviceConnectActivity.class));
        }
    }

    /**
     * On the first resume with a device connected, the SDK is pointed at the medium chosen on the
     * main menu (app.is_usb): device 2 for USB, else device 0, the TF card.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mediumSelected && app.isDeviceConnected()) {
            mediumSelected = true;
            app.getJl_bluetoothRcsp().switchReadDevice(app.is_usb ? (byte) 2 : (byte) 0, null);
        }
    }
}
