/*
 * Lists a device's files over the shared RCSP connection taken from the application, as a base for
 * the file-list fragments. onCreate registers one callback and onDestroy removes it. Every
 * directory page is passed on unfiltered to handleDirCallback. Read-device reports reach
 * onDeviceIndexChange only when the index differs from the last one seen. Subclasses share
 * pageSize, currentPath and deviceIndex, and getDeviceNameByIndex gives a label for an index.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_DevicePath;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_FileInfoItem;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseFragment;

import java.util.List;

public abstract class AbstractDeviceResFragment extends Jl_BaseFragment {


    /**
     * Number of entries each getFileDirs request asks for in the shown subclasses.
     */
    protected int pageSize = 20;
    protected JL_DevicePath currentPath;
    /**
     * Last read-device index the callback reported, or -1 before any report; written only by the
     * callback.
     */
    protected byte currentDeviceIndex = -1;
    /**
     * Device whose files a subclass lists; it stays -1 until a subclass sets it.
     */
    protected byte deviceIndex = -1;

    protected JL_BluetoothRcsp mJl_bluetoothRcsp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the cast below so that a wrong application class fails with a clear
        // message instead of a ClassCastException.
        if (!(getActivity().getApplication() instanceof BluetoothApplication)) {

            throw new IllegalArgumentException("项目没有继承BluetoothApplication类");
        }
        BluetoothApplication application = (BluetoothApplication) getActivity().getApplication();
        mJl_bluetoothRcsp = application.getJl_bluetoothRcsp();
        mJl_bluetoothRcsp.registerBluetoothCallback(jl_bluetoothRcspCallback);
    }

    /**
     * Removed at destroy, as it was registered in onCreate: a view that a pager destroys and makes
     * again still gets directory pages and read-device changes.
     */
    @Override
    public void onDestroy() {

        mJl_bluetoothRcsp.unregisterBluetoothCallback(jl_bluetoothRcspCallback);
        super.onDestroy();

    }


    /**
     * Receives pages for every device and directory, so each subclass must drop the pages that are
     * not its own.
     */
    protected abstract void handleDirCallback(JL_DevicePath parent, List<JL_FileInfoItem> fileInfoItems, byte deviceIndex, boolean isEnd);

    protected abstract void onDeviceIndexChange(byte deviceIndex);

    private JL_BluetoothRcspCallback jl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {


        @Override
        public void onDeviceDirInfoCallback(JL_DevicePath parent, List<JL_FileInfoItem> fileInfoItems, byte deviceIndex, boolean isEnd) {
            super.onDeviceDirInfoCallback(parent, fileInfoItems, deviceIndex, isEnd);
            handleDirCallback(parent, fileInfoItems, deviceIndex, isEnd);
        }

        @Override
        public void onCurrentReadDeviceIndexChange(byte iDviceIndex) {
            super.onCurrentReadDeviceIndexChange(iDviceIndex);
            Logcat.w(TAG, " onCurrentReadDirPathChange:\tcurrentDeviceIndex=" + currentDeviceIndex + "\tiDviceIndex=" + iDviceIndex);
            // Repeated reports are ignored: with 0 stored, a report of 0 does nothing, while a
            // report of 2 stores 2 and calls onDeviceIndexChange(2).
            if (currentDeviceIndex != iDviceIndex) {
                currentDeviceIndex = iDviceIndex;
                onDeviceIndexChange(currentDeviceIndex);
            }
        }
    };


    protected void switchDevice(byte deviceInde) {
        mJl_bluetoothRcsp.switchReadDevice(deviceInde, null);
    }

    protected void nextDevice(boolean reset) {
        mJl_bluetoothRcsp.switchNextReadDevice(null);
    }


    /**
     * Only indexes 0, 1 and 2 have their own labels; every other value, -1 included, gets the last
     * fallback label.
     */
    public static String getDeviceNameByIndex(byte deviceIndex) {
        String name;
        if (deviceIndex == 0) {
            name = "TF Card 0";
        } else if (deviceIndex == 1) {
            name = "TF Card 1";
        } else if (deviceIndex == 2) {
            name = "TF USB 0";
        } else {
            name = "拓展设备";
        }
        return name;
    }
}
