package com.lorvomex.discolordj;

import android.content.Intent;
import android.os.Bundle;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.fragments.alarm.DefaultAlarmListFrament;
import com.jieli.ai_commonlib.utils.Constant;

/**
 * The alarm screen: the library's alarm list. Opens the connect screen on top while no device is
 * connected through the SDK.
 */
public class ActivityAlarm extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FragmentContainerActivity shows the fragment whose simple class name this extra holds.
        getIntent().putExtra(Constant.KEY_FRAGMENT_TAG, DefaultAlarmListFrament.class.getSimpleName());
        super.onCreate(savedInstanceState);

        DiscolorDJ app = (DiscolorDJ) getApplicationContext();
        app.addActivity(this);
        if (!app.isDeviceConnected()) {
            startActivity(new Intent(this, DeviceConnectActivity.class));
        }
    }
}
