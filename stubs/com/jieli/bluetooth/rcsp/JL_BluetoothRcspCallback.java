// A small stand-in for the chip vendor's Bluetooth SDK (a device link): the events it reports.
package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_DevicePath;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_FileInfoItem;

import java.util.List;

/**
 * Events of {@link JL_BluetoothRcsp}, all on the main thread; every method does nothing here.
 */
public class JL_BluetoothRcspCallback {

    public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
    }

    public void onDiscoveryStatus(boolean bBle, boolean bStart) {
    }

    public void onDiscovery(BluetoothDevice device, byte[] scanRecord) {
    }

    /**
     * @param status a BluetoothDevice.BOND_* value
     */
    public void onBondStatus(BluetoothDevice device, int status) {
    }

    public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
    }

    /**
     * @param status a BluetoothProfile.STATE_* value
     */
    public void onA2dpStatus(BluetoothDevice device, int status) {
    }

    public void onHfpStatus(BluetoothDevice device, int status) {
    }

    /**
     * @param status 0 connected, 1 the attempt failed, 2 disconnected
     */
    public void onConnection(BluetoothDevice device, int status) {
    }

    /**
     * @return true when the command was handled
     */
    public boolean onDeviceCommand(byte[] cmd, byte[] param) {
        return false;
    }

    public void onDeviceVoiceCallback(byte[] data) {
    }

    public void onDeviceOnlineStateChange(byte deviceIndex, boolean isOnline) {
    }

    public void onDeviceLicenseCallback(String appScenes) {
    }

    public void onAlarmListCallback(List<AlarmBean> alarmBeanList) {
    }

    public void onDeviceDirInfoCallback(JL_DevicePath parent, List<JL_FileInfoItem> fileInfoItems, byte deviceIndex, boolean isEnd) {
    }

    public void onCurrentReadDeviceIndexChange(byte deviceIndex) {
    }
}
