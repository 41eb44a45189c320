/*
 * Holds the app-wide JL_BluetoothRcsp instance, reacts to its callback events, and keeps a BLE
 * link to the device whose address is cached in shared preferences. init must run after onCreate
 * and before the other methods, because most of them use mJl_bluetoothRcsp without a null check. A
 * connection runs scanDevice, then onDiscoveryed, then connectToBleDevice, which sets a retry
 * budget. The SDK then calls onConnection, which leads to connectionSuccessed or uses up retries
 * through connectionFailed. The classic-profile side (pairing, SDP UUID fetch, HFP/A2DP) is
 * chained through onBondStatus and onDeviceUuidsDiscovery. The flag fields are shared between
 * these public methods and the callback object.
 */
package com.jieli.ai_commonlib;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jieli.ai_commonlib.callbacks.BtConnectStatusCallback;
import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.ai_commonlib.utils.Constant;
import com.jieli.ai_commonlib.utils.DeviceCommand;
import com.jieli.ai_commonlib.utils.JL_AlramManager;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.component.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理蓝牙RCSP连接的Application基类
 */
public class BluetoothApplication extends Application {
    private String tag = getClass().getSimpleName();
    /**
     * Set only when this class starts an SDP UUID fetch; onDeviceUuidsDiscovery acts only while it
     * is true, then clears it.
     */
    private boolean isRequestUuid = false;
    /**
     * Retries left for the current BLE attempt. connectToBleDevice sets it to 3, and each retry in
     * connectionFailed lowers it by one. In onConnection, 0 marks a link that had been up, and a
     * value above 0 marks a failed attempt.
     */
    private int connectTimes = 0;
    private List<BtConnectStatusCallback> statusCallbacks = new ArrayList<>();
    /**
     * Set by cancelConnecting so the next disconnect callback reports onCancel to listeners
     * instead of retrying or reconnecting.
     */
    private boolean cancelConnect = false;
    /**
     * Set by disconnectBluetooth and cleared on success; while true, a dropped link is not
     * reconnected automatically.
     */
    private boolean userDisconnect = false;
    private boolean tfOnline;
    private OnConnectedFailedListener connectedFailedListener;
    public static String key_device = "jiemi_device";
    /**
     * Assigned in onCreate, so getApplication returns null before the Application is created.
     */
    private static BluetoothApplication sMyApplication;
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    /**
     * A single listener slot; registering a new one replaces the previous one.
     */
    public sendCommandListener scl;
    //发送命令回调接口
    public interface sendCommandListener {
        void send(byte[] bytes);
    }

    public static BluetoothApplication getApplication() {
        return sMyApplication;
    }
    //给蓝牙发送命令
    public void sendCmdToBle(byte[] value) {
        // Commands are silently dropped when no listener is registered.
        if (scl!=null){
            scl.send(value);
        }
    }
    //注册发送命令回调接口的监听
    public void registerSendCommandListener(sendCommandListener l) {
        scl=l;
    }
    //反注册发送命令回调接口的监听
    public void unregisterSendCommandListener(sendCommandListener l) {
        // Clears the slot whatever listener is passed, even if it is not the registered one.
        scl=null;
    }

    /**
     * 注册蓝牙连接状态监听
     * @param connectStatusCallbacks
     */
    public void registerBtConnectStatusCallbacks(BtConnectStatusCallback connectStatusCallbacks) {
        // Duplicates are ignored, so a callback receives each event once.
        if (!statusCallbacks.contains(connectStatusCallbacks))
            statusCallbacks.add(connectStatusCallbacks);
    }
    //反注册蓝牙状态监听
    public void unregisterBtConnectStatusCallbacks(BtConnectStatusCallback connectStatusCallbacks) {
        if (statusCallbacks.contains(connectStatusCallbacks))
            statusCallbacks.remove(connectStatusCallbacks);
    }

    public boolean isTfOnline() {
        return tfOnline;
    }

    protected void setTfOnline(boolean tfOnline) {
        this.tfOnline = tfOnline;
    }

    public JL_BluetoothRcsp getJl_bluetoothRcsp() {
        return mJl_bluetoothRcsp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sMyApplication = this;
    }

    /**
     * 初始化蓝牙SDK
     */
    public void init() {
        // The callback is registered before the alarm manager is initialised with the same SDK
        // instance.
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(this);
        mJl_bluetoothRcsp.setLogStatus(0);
        mJl_bluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);
        JL_AlramManager.getInstance().init(mJl_bluetoothRcsp);
    }

    /**
     * 蓝牙是否连接着设备
     * @return
     */
    public boolean isDeviceConnected() {
        // Returns false before init has run instead of throwing.
        return getJl_bluetoothRcsp() != null && mJl_bluetoothRcsp.getConnectedDevice() != null;
    }

    /**
     * 扫描连接设备
     */
    public void scanDevice() {
        // With no cached address there is nothing to look for, so no scan or adapter enable
        // happens.
        String currentDeviceAddress = getCacheDeviceAddress();
        if (!TextUtils.isEmpty(currentDeviceAddress)) {
            if (mJl_bluetoothRcsp.isEnabled()) {
                mJl_bluetoothRcsp.startScan();
            } else {
                // Once the SDK reports the adapter enabled, onAdapterStatus starts the scan.
                mJl_bluetoothRcsp.enable();
            }
        }
    }

    protected void onConnected(BluetoothDevice device) {
        Toast.makeText(this.getApplicationContext(), "蓝牙设备连接成功", Toast.LENGTH_SHORT).show();
    }

    protected void onDisconnected(BluetoothDevice device) {
        Toast.makeText(this.getApplicationContext(), "蓝牙设备连接已断开", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only an LE-type result matching the cached address stops the scan and connects; classic
     * results with the same address are ignored.
     */
    protected void onDiscoveryed(BluetoothDevice device) {
        String currentDeviceAddress = getCacheDeviceAddress();
        if (device.getAddress().equals(currentDeviceAddress)) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                mJl_bluetoothRcsp.stopScan();
                connectToBleDevice(device);
            }
        }
    }

    protected void onConnectFailed(BluetoothDevice device) {
        Toast.makeText(this.getApplicationContext(), "蓝牙连接失败", Toast.LENGTH_SHORT).show();
    }

    protected void onLicenseReceive(String license) {}

    public void setConnectedFailedListener(OnConnectedFailedListener connectedFailedListener) {
        this.connectedFailedListener = connectedFailedListener;
    }

    /**
     * With connectTimes at 3: the first three failures each retry and lower it to 2, 1 and 0. The
     * fourth failure finds 0 and reports to the subclass, the listener and every registered
     * callback.
     */
    private void connectionFailed(BluetoothDevice device) {
        if (this.connectTimes == 0) {
            this.onConnectFailed(device);
            if (this.connectedFailedListener != null) {
                this.connectedFailedListener.onFailed();
            }

            Iterator<BtConnectStatusCallback> iterator = this.statusCallbacks.iterator();

            while (iterator.hasNext()) {
                BtConnectStatusCallback callback = iterator.next();
                callback.onFailed(device);
            }
        } else {
            this.mJl_bluetoothRcsp.connectToDevice(device);
            --this.connectTimes;
        }

    }

    private void cancelConnecting(BluetoothDevice device) {
        Iterator<BtConnectStatusCallback> iterator = this.statusCallbacks.iterator();

        while(iterator.hasNext()) {
            BtConnectStatusCallback callback = iterator.next();
            callback.onCancel(device);
        }

    }

    /**
     * Resets the retry counter and userDisconnect before notifying listeners, so callbacks already
     * see the idle state.
     */
    private void connectionSuccessed(BluetoothDevice device) {
        this.mJl_bluetoothRcsp.stopScan();
        this.saveCacheDevice(device);
        String address = this.mJl_bluetoothRcsp.exchangeBluetoothAddress(device.getAddress());
        // The handshake is given the classic counterpart, derived from the BLE address, so it can
        // check that device's profile connection.
        this.startJLBluetoothRcsp(this.mJl_bluetoothRcsp.getRemoteDevice(address));
        this.connectTimes = 0;
        this.userDisconnect = false;
        this.onConnected(device);
        Iterator<BtConnectStatusCallback> iterator = this.statusCallbacks.iterator();

        while(iterator.hasNext()) {
            BtConnectStatusCallback callback = iterator.next();
            callback.onSuccessed(device);
        }

    }

    @Deprecated
    protected void onTfStateChange(boolean isTfOnline) {
        Toast.makeText(this.getApplicationContext(), isTfOnline ? "tf卡在线" : "不在线", Toast.LENGTH_LONG).show();
    }

    /**
     * Index values 0 and 1 give "TFCard0" and "TFCard1", and 2 gives "USB 0".
     */
    protected void onDeviceOnlineChange(byte deviceIndex, boolean online) {
        String deviceName;
        if (deviceIndex < 2) {
            deviceName = "TFCard" + deviceIndex;
        } else if (deviceIndex == 2) {
            deviceName = "USB 0";
        } else {
            deviceName = "未知设备";
        }

        ToastUtil.showToastShort("设备状态变化：" + deviceName + (online ? "上线" : "下线"));
    }

    /**
     * Works in stages. An unpaired device is paired, and the flow resumes in onBondStatus. A
     * paired device without cached UUIDs gets an SDP fetch, and the flow resumes in
     * onDeviceUuidsDiscovery. Otherwise, HFP and A2DP are both connected if advertised. This does
     * nothing before init.
     */
    public void startConnectByBreProfiles(BluetoothDevice breDevice) {
        if (this.mJl_bluetoothRcsp != null) {
            if (JL_BluetoothRcsp.isBleDevice(breDevice)) {
                //将BLE地址转换为对应的经典蓝牙地址
                String address = this.mJl_bluetoothRcsp.exchangeBluetoothAddress(breDevice.getAddress());
                breDevice = this.mJl_bluetoothRcsp.getRemoteDevice(address);
            }

            if (!this.mJl_bluetoothRcsp.isPaired(breDevice)) {
                this.mJl_bluetoothRcsp.pair(breDevice);
            } else if (breDevice.getUuids() == null) {
                this.isRequestUuid = true;
                breDevice.fetchUuidsWithSdp();
            } else {
                this.isRequestUuid = false;
                if (this.mJl_bluetoothRcsp.deviceHasHfp(breDevice)) {
                    this.mJl_bluetoothRcsp.connectByHfp(breDevice);
                }

                if (this.mJl_bluetoothRcsp.deviceHasA2dp(breDevice)) {
                    this.mJl_bluetoothRcsp.connectByA2dp(breDevice);
                }

                // Cached UUIDs that advertise neither profile are refetched, and the connection
                // continues when the fetch result arrives.
                if (!this.mJl_bluetoothRcsp.deviceHasHfp(breDevice) && !this.mJl_bluetoothRcsp.deviceHasA2dp(breDevice)) {
                    this.isRequestUuid = true;
                    breDevice.fetchUuidsWithSdp();
                }
            }
        }

    }

    /**
     * 经典蓝牙未通过A2DP/HFP连接时，向设备发送0xA5命令
     */
    private void sendBreDisconnectCmd(final BluetoothDevice breDevice) {
        // The command is only sent while the classic device has no profile connection. When the
        // device sends this same opcode, onDeviceCommand starts the classic profile connection.
        if (!this.mJl_bluetoothRcsp.isConnectedByProfile(breDevice)) {
            this.mJl_bluetoothRcsp.sendCommandToDevice(new byte[]{(byte) DeviceCommand.CMD_NOTIFY_DEVICE_BT_CONNECT_STATE}, new JL_BluetoothRcspRespond() {
                public void onRespond(int status, int cmdError) {
                    super.onRespond(status, cmdError);
                    //返回状态为5时重新发送
                    if (status == 5) {
                        sendBreDisconnectCmd(breDevice);
                    }

                }
            });
        }

    }

    /**
     * A two-step handshake. Any response to the first command sends the second. Only a data
     * response to the second sets the 500 inquire interval and sends the classic-connect command,
     * while a status-only response ends the chain.
     */
    private void startJLBluetoothRcsp(final BluetoothDevice breDevice) {
        this.mJl_bluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x80}, new JL_BluetoothRcspRespond() {
            public void onRespond(int status, int cmdError) {
                super.onRespond(status, cmdError);
                mJl_bluetoothRcsp.sendCommandToDevice(new byte[]{(byte) 0x85}, new JL_BluetoothRcspRespond() {
                    public void onRespond(byte[] response) {
                        super.onRespond(response);
                        mJl_bluetoothRcsp.setDeviceInquireTimeInterval(500);
                        sendBreDisconnectCmd(breDevice);
                    }

                    public void onRespond(int status, int cmdError) {
                        super.onRespond(status, cmdError);
                    }
                });
            }
        });
    }

    /**
     * 经典蓝牙(A2DP/HFP)连上后，若BLE未连接且地址与缓存的设备一致，则连接BLE。
     * @param breDevice
     */
    protected void connectBleWhenBreConnected(BluetoothDevice breDevice) {
        // Acts only when no BLE link exists, the adapter is on, and the derived BLE address equals
        // the cached one, so profile connections to other devices do not trigger a BLE connect.
        String currentDeviceAddress = getCacheDeviceAddress();
        if (this.mJl_bluetoothRcsp.getConnectedDevice() == null && breDevice != null && this.mJl_bluetoothRcsp.isEnabled()) {
            //获取对应的BLE地址
            String address = this.mJl_bluetoothRcsp.exchangeBluetoothAddress(breDevice.getAddress());
            BluetoothDevice bleDevice = this.mJl_bluetoothRcsp.getRemoteDevice(address);
            if (bleDevice != null && bleDevice.getAddress().equals(currentDeviceAddress)) {
                this.connectToBleDevice(bleDevice);
            }
        }
    }

    private JL_BluetoothRcspCallback mJl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        // Status 0 is success, and 1 goes straight to connectionFailed. Status 2 is only handled
        // while no device is connected, and the flags decide between cancel, reconnect and retry.
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            if (device != null) {
                if (status == 0) {
                    connectionSuccessed(device);
                } else if (mJl_bluetoothRcsp.getConnectedDevice() == null && status == 2) {
                    if (cancelConnect) {
                        cancelConnect = false;
                        connectTimes = 0;
                        cancelConnecting(device);
                    } else if (connectTimes == 0) {
                        connectTimes = 0;
                        String currentDeviceAddress = getCacheDeviceAddress();
                        onDisconnected(device);
                        if (!userDisconnect && !TextUtils.isEmpty(currentDeviceAddress) && mJl_bluetoothRcsp.isEnabled()) {
                            connectToBleDevice(device);
                        }
                    } else {
                        // Status 2 with one retry left is counted as exhausted. For example, 1
                        // becomes 0, and connectionFailed then reports failure instead of
                        // retrying.
                        if (connectTimes == 1){
                            connectTimes--;
                        }
                        connectionFailed(device);
                    }
                } else if (status == 1) {
                    connectionFailed(device);
                }
            }

        }

        public void onDiscovery(BluetoothDevice device, byte[] status) {
            super.onDiscovery(device, status);
            onDiscoveryed(device);
        }

        public void onDiscoveryStatus(boolean bBle, boolean isStart) {
            super.onDiscoveryStatus(bBle, isStart);
            if (bBle && isStart) {
                mJl_bluetoothRcsp.startScan();
            }

        }

        public void onA2dpStatus(BluetoothDevice device, int status) {
            super.onA2dpStatus(device, status);
            if (status == BluetoothProfile.STATE_CONNECTED) {
                connectBleWhenBreConnected(device);
            }

        }

        public void onHfpStatus(BluetoothDevice device, int status) {
            super.onHfpStatus(device, status);
            if (status == BluetoothProfile.STATE_CONNECTED) {
                connectBleWhenBreConnected(device);
            }

        }

        public void onBondStatus(BluetoothDevice device, int status) {
            super.onBondStatus(device, status);
            // Pairing started in startConnectByBreProfiles continues from here.
            if (BluetoothDevice.BOND_BONDED == status) {
                startConnectByBreProfiles(device);
            }

        }

        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
            super.onDeviceUuidsDiscovery(device, uuids);
            // Clearing the flag first keeps a repeated UUID callback from connecting twice. HFP is
            // tried first and A2DP only if HFP is absent, unlike startConnectByBreProfiles, which
            // connects both.
            if (isRequestUuid) {
                isRequestUuid = false;
                if (device != null && !mJl_bluetoothRcsp.isConnectedByProfile(device)) {
                    if (mJl_bluetoothRcsp.deviceHasHfp(device)) {
                        mJl_bluetoothRcsp.connectByHfp(device);
                    } else if (mJl_bluetoothRcsp.deviceHasA2dp(device)) {
                        mJl_bluetoothRcsp.connectByA2dp(device);
                    }
                }
            }

        }

        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            super.onAdapterStatus(bEnabled, bHasBle);
            if (!bEnabled) {
                Toast.makeText(getApplicationContext(), "蓝牙设备已关闭", Toast.LENGTH_SHORT).show();
            } else {
                // Turning the adapter on resets the retry budget and rescans. onDiscoveryed
                // filters the results by the cached address.
                connectTimes = 0;
                mJl_bluetoothRcsp.startScan();
            }

        }

        // Returns false for an empty command or when no device is connected. Otherwise, every
        // command is passed to AiRcspManager and to the base handler after any local handling.
        public boolean onDeviceCommand(byte[] cmd, byte[] param) {
            boolean result = false;
            if (cmd.length >= 1 && mJl_bluetoothRcsp.getConnectedDevice() != null) {
                if ((cmd[0] & 0xff) == DeviceCommand.CMD_NOTIFY_DEVICE_BT_CONNECT_STATE) {
                    // The connected BLE address is converted to the classic address so the profile
                    // connection targets the classic side.
                    String breAddress = mJl_bluetoothRcsp.exchangeBluetoothAddress(mJl_bluetoothRcsp.getConnectedDevice().getAddress());
                    startConnectByBreProfiles(mJl_bluetoothRcsp.getRemoteDevice(breAddress));
                } else if (cmd[0] == (byte) 0x84) {
                    mJl_bluetoothRcsp.syncTime(null);
                }
                AiRcspManager.getInstance().parseCmd(cmd);
                result = super.onDeviceCommand(cmd, param);
            }
            return result;
        }

        public void onDeviceOnlineStateChange(byte deviceIndex, boolean isOnline) {
            super.onDeviceOnlineStateChange(deviceIndex, isOnline);
            onDeviceOnlineChange(deviceIndex, isOnline);
        }

        public void onDeviceVoiceCallback(byte[] data) {
            super.onDeviceVoiceCallback(data);
            AiRcspManager.getInstance().parseDeviceVoice(data);
        }

        public void onDeviceLicenseCallback(String appScenes) {
            super.onDeviceLicenseCallback(appScenes);
            BluetoothApplication.this.onLicenseReceive(appScenes);
        }
    };

    /**
     * The callback is detached before disconnecting, so the resulting disconnect no longer reaches
     * the handlers above, including auto-reconnect.
     */
    public void exit() {
        Log.e(tag, "-----------------exit-------------------------");
        this.mJl_bluetoothRcsp.unregisterBluetoothCallback(this.mJl_bluetoothRcspCallback);
        disconnectBluetooth();
    }

    public void release() {

    }

    public void disconnectBluetooth() {
        // Cleared first so the disconnect callback is not treated as a failed attempt and retried,
        // and flagged so it is not taken for a dropped link and reconnected.
        this.connectTimes = 0;
        BluetoothDevice bleDevice = this.mJl_bluetoothRcsp.getConnectedBLEDevice();
        if (bleDevice != null) {
            this.userDisconnect = true;
            String breAddress = this.mJl_bluetoothRcsp.exchangeBluetoothAddress(bleDevice.getAddress());
            BluetoothDevice breDevice = this.mJl_bluetoothRcsp.getRemoteDevice(breAddress);
            this.mJl_bluetoothRcsp.disconnectFromDevice(bleDevice);
            // Profiles are dropped only for the classic counterpart of the disconnected BLE
            // device.
            if (this.mJl_bluetoothRcsp.isConnectedByProfile(breDevice)) {
                this.mJl_bluetoothRcsp.disconnectFromProfiles(breDevice);
            }
        }

    }

    /**
     * 发起连接BLE请求：
     *  若该设备不在连接中，先断开当前已连接的设备，
     *  并断开通过经典蓝牙连接的其他设备，然后发起连接（最多重试3次）。
     */
    public void connectToBleDevice(BluetoothDevice device) {
        // Calling for a device other than the one being connected resets the budget. A repeat call
        // for the same device while retries remain does nothing. When starting, it disconnects the
        // current BLE device and profile links of other devices. A null profile device or empty
        // address ends the method without connecting.
        if (device != null) {
            if (!this.mJl_bluetoothRcsp.isConnectingDevice(device)) {
                this.connectTimes = 0;
            }

            if (this.connectTimes == 0) {
                if (this.mJl_bluetoothRcsp.getConnectedDevice() != null) {
                    this.mJl_bluetoothRcsp.disconnectFromDevice(this.mJl_bluetoothRcsp.getConnectedDevice());
                }
                if (this.mJl_bluetoothRcsp.getDevicesConnectedByProfile() != null) {
                    Iterator<BluetoothDevice> iterator = this.mJl_bluetoothRcsp.getDevicesConnectedByProfile().iterator();

                    while(iterator.hasNext()) {
                        BluetoothDevice btDevice = iterator.next();
                        if (btDevice == null) {
                            return;
                        }

                        String breAddress = btDevice.getAddress();
                        if (TextUtils.isEmpty(breAddress)) {
                            return;
                        }

                        // A classic link whose BLE counterpart is the target device is kept.
                        if (!device.getAddress().equals(this.mJl_bluetoothRcsp.exchangeBluetoothAddress(breAddress))) {
                            this.mJl_bluetoothRcsp.disconnectFromProfiles(btDevice);
                        }
                    }
                }

                // Three retries are allowed after this first attempt; connectionFailed consumes
                // them.
                this.connectTimes = 3;
                Iterator<BtConnectStatusCallback> callbackIterator = this.statusCallbacks.iterator();

                while(callbackIterator.hasNext()) {
                    BtConnectStatusCallback callback = callbackIterator.next();
                    callback.onStarted(device);
                }

                this.mJl_bluetoothRcsp.connectToDevice(device);
            }
        }
    }

    public void saveCacheDevice(BluetoothDevice device) {
        // The BLE address is stored, and onDiscoveryed and connectBleWhenBreConnected compare
        // against it.
        PreferencesHelper.putStringValue(this.getApplicationContext(), Constant.KEY_CACHE_DEVICE_ADDRESS, device.getAddress());
    }

    public void cleanCacheDevice() {
        // An empty address means no cached device; scanDevice and the reconnect branch of
        // onConnection then do nothing.
        PreferencesHelper.putStringValue(this.getApplicationContext(), Constant.KEY_CACHE_DEVICE_ADDRESS, "");
    }

    public String getCacheDeviceAddress() {
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(this.getApplicationContext());
        return sp.getString(Constant.KEY_CACHE_DEVICE_ADDRESS, "");
    }

    public void cancelConnecting() {
        // Acts only while an attempt has retries left. The cancelConnect flag is read by the next
        // status-2 callback in onConnection.
        if (this.connectTimes > 0) {
            this.cancelConnect = true;
            this.disconnectBluetooth();
        }

    }

    public interface OnConnectedFailedListener {
        void onFailed();
    }
}
