package com.lorvomex.discolordj;

import android.content.Intent;
import android.os.Bundle;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.fragments.deviceres.DefaultMergeDeviceResFragment;
import com.jieli.component.base.Jl_BaseActivity;

/**
 * Device file list that follows whichever medium the device is reading. Opens the connect screen
 * on top while no device is connected through the SDK.
 */
public class Activity_mp5 extends Jl_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DiscolorDJ app = (DiscolorDJ) getApplicationContext();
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
}
