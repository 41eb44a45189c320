package com.jieli.ai_commonlib.callbacks;

import android.bluetooth.BluetoothDevice;

/**
 * 连接设备状态回调
 */
public interface BtConnectStatusCallback {

    /**
     * 开始连接
     * @param bluetoothDevice
     */
    void onStarted (BluetoothDevice bluetoothDevice);
    /**
     * 连接成功
     * @param bluetoothDevice
     */
    void onSuccessed(BluetoothDevice bluetoothDevice);
    /**
     * 连接失败
     * @param bluetoothDevice
     */
    void onFailed(BluetoothDevice bluetoothDevice);
    /**
     * 正在连接时
     * @param connectTimes
     */
    void onConnectingTimes( int connectTimes);
    /**
     * 取消连接
     * @param bluetoothDevice
     */
    void onCancel(BluetoothDevice bluetoothDevice);
}
