package com.lorvomex.discolordj;

import android.support.v4.app.Fragment;

import com.jieli.ai_commonlib.ui.fragments.deviceres.DefaultMergeDeviceResFragment;

/**
 * Device file list that follows whichever medium the device is reading, starting on the one chosen
 * on the main menu. Opens the connect screen on top while no device is connected through the SDK.
 */
public class Activity_mp5 extends ActivityUSB_SD_Play {

    @Override
    protected Fragment newListFragment() {
        return DefaultMergeDeviceResFragment.newInstance();
    }

    /**
     * Device 2 for USB, else device 0, the TF card.
     */
    @Override
    protected void selectMedium() {
        app.getJl_bluetoothRcsp().switchReadDevice(app.is_usb ? (byte) 2 : (byte) 0, null);
    }
}
