package com.lorvomex.discolordj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.fragments.deviceres.DefaultIndependentDeviceResMergeFragment;
import com.jieli.component.base.Jl_BaseActivity;
import com.ruimatech.SpeakerPro.R;

/**
 * TF card and USB file lists, starting on the medium chosen on the main menu (app.is_usb). Opens
 * the connect screen on top while no device is connected through the SDK. Activity_mp5 is the same
 * screen with another list and another way of choosing the medium.
 */
public class ActivityUSB_SD_Play extends Jl_BaseActivity {

    protected DiscolorDJ app;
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
            Fragment list = newListFragment();
            changeFragment(android.R.id.content, list, list.getClass().getSimpleName());
        }
        if (!app.isDeviceConnected()) {
            startActivity(new Intent(this, DeviceConnectActivity.class));
        }
    }

    /**
     * The file list this screen shows.
     */
    protected Fragment newListFragment() {
        return DefaultIndependentDeviceResMergeFragment.newInstance();
    }

    /**
     * On the first resume with a device connected, the SDK is pointed at the chosen medium.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mediumSelected && app.isDeviceConnected()) {
            mediumSelected = true;
            selectMedium();
        }
    }

    /**
     * Device 2 for USB, else device 0. The pager makes its pages in its first layout, so this
     * waits for it: a page made later would miss the read device's change.
     */
    protected void selectMedium() {
        final ViewPager pager = (ViewPager) findViewById(R.id.music_view_pager);
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (app.is_usb) {
                    // Page 1 is device 2; the fragment's page listener switches the read device.
                    pager.setCurrentItem(1);
                } else {
                    // Page 0 is already shown, so no page change would tell the SDK.
                    app.getJl_bluetoothRcsp().switchReadDevice((byte) 0, null);
                }
            }
        });
    }
}
