// A small stand-in for the chip vendor's Bluetooth SDK (a device link), doing the work through
// Android's Bluetooth API.
package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.Log;

import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_DevicePath;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_FileInfoItem;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The link to the speaker: BLE scanning, pairing and the classic profiles (A2DP, HFP) through
 * Android's Bluetooth API, and a GATT connection carrying the device's commands.
 * <p>
 * GATT link: service {@link #SERVICE} (0000ae00-0000-1000-8000-00805f9b34fb) with the write
 * characteristic {@link #WRITE} (ae01) and the notify characteristic {@link #NOTIFY} (ae02, its
 * 0x2902 descriptor is written to turn notifications on). A device counts as connected (status 0)
 * once both are found and notifications are on. Each command is written to ae01 as it is given
 * (opcode, then parameters), one write at a time. Each notification on ae02 is one packet whose
 * first byte says what it is: 1 a command (opcode, then parameters), 2 voice data, 3 a medium's
 * index then 0 (offline) or 1 (online). The time command is 0x84, year (two bytes, high first),
 * month (1-12), day, hour, minute, second.
 * <p>
 * The alarms (up to {@link #MAX_ALARMS}), the media's file trees and the medium being read are
 * the device's own state, kept here: media index n is the folder {@code <files dir>/n/}. The BLE
 * and classic addresses of a device are the same here, so {@link #exchangeBluetoothAddress}
 * returns the address it is given. All callbacks run on the main thread.
 */
public class JL_BluetoothRcsp {
    public static final UUID SERVICE = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    private static final ParcelUuid HANDSFREE = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final int MAX_ALARMS = 5;
    private static final String TAG = "JL_BluetoothRcsp";
    private static final long SCAN_TIME = 8000;

    private static JL_BluetoothRcsp sInstance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<JL_BluetoothRcspCallback> callbacks = new ArrayList<>();
    private int logLevel;
    private BluetoothProfile a2dp;
    private BluetoothProfile hfp;
    private boolean scanning;
    private BluetoothGatt gatt;
    private BluetoothDevice connectingDevice;
    private BluetoothDevice connectedDevice;
    private BluetoothGattCharacteristic writeCharacteristic;
    /** Commands waiting to be written, each {command, respond}; the head is in flight when busy. */
    private final ArrayDeque<Object[]> commands = new ArrayDeque<>();
    private boolean busy;
    private final List<AlarmBean> alarms = new ArrayList<>();
    private byte readDeviceIndex = -1;

    private interface Event {
        void send(JL_BluetoothRcspCallback callback);
    }

    /**
     * Returns the app's single instance, made with the first context given (one per application);
     * a null context returns the one made before (null if none).
     */
    public static synchronized JL_BluetoothRcsp instantiate(Context context) {
        if (context != null && (sInstance == null || sInstance.context != context.getApplicationContext())) {
            sInstance = new JL_BluetoothRcsp(context.getApplicationContext());
        }
        return sInstance;
    }

    private JL_BluetoothRcsp(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        if (adapter != null) {
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * @param level 0 logs nothing, above 0 logs the link's events
     */
    public void setLogStatus(int level) {
        logLevel = level;
    }

    private void log(String message) {
        if (logLevel > 0) {
            Log.d(TAG, message);
        }
    }

    public void registerBluetoothCallback(JL_BluetoothRcspCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterBluetoothCallback(JL_BluetoothRcspCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Sends an event to every callback registered when it is sent.
     */
    private void report(Event event) {
        for (JL_BluetoothRcspCallback callback : new ArrayList<>(callbacks)) {
            event.send(callback);
        }
    }

    /**
     * Runs on the main thread: at once when called there, else posted.
     */
    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    // ------------------------------ adapter, scanning ------------------------------

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns Bluetooth on; onAdapterStatus reports when it is on.
     */
    public boolean enable() {
        return adapter != null && adapter.enable();
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return adapter == null ? null : adapter.getRemoteDevice(address);
    }

    /**
     * The BLE address of a device mapped to its classic address and back: the same address here.
     */
    public String exchangeBluetoothAddress(String address) {
        return address;
    }

    public static boolean isBleDevice(BluetoothDevice device) {
        return device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    public boolean startScan() {
        return startBLEScan(SCAN_TIME);
    }

    /**
     * Scans for BLE devices for {@code timeout} ms: onDiscoveryStatus(true, true), an onDiscovery
     * per advertisement, then onDiscoveryStatus(true, false). Does nothing while a scan runs.
     */
    public boolean startBLEScan(long timeout) {
        BluetoothLeScanner scanner = isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanning || scanner == null) {
            return scanning;
        }
        scanning = true;
        report(callback -> callback.onDiscoveryStatus(true, true));
        scanner.startScan(scanCallback);
        handler.postDelayed(scanTimeout, timeout);
        return true;
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        report(callback -> callback.onDiscoveryStatus(true, false));
    }

    private final Runnable scanTimeout = this::stopScan;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            onMain(() -> {
                byte[] record = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
                report(callback -> callback.onDiscovery(result.getDevice(), record));
            });
        }
    };

    // ------------------------------ pairing, classic profiles ------------------------------

    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Starts bonding; onBondStatus reports its progress.
     */
    public boolean pair(BluetoothDevice device) {
        return device != null && device.createBond();
    }

    public boolean deviceHasA2dp(BluetoothDevice device) {
        return device != null && device.getUuids() != null && Arrays.asList(device.getUuids()).contains(A2DP_SINK);
    }

    public boolean deviceHasHfp(BluetoothDevice device) {
        return device != null && device.getUuids() != null && Arrays.asList(device.getUuids()).contains(HANDSFREE);
    }

    /**
     * Connects the profile; onA2dpStatus reports the connection state.
     */
    public boolean connectByA2dp(BluetoothDevice device) {
        return callProfile(a2dp, "connect", device);
    }

    /**
     * Connects the profile; onHfpStatus reports the connection state.
     */
    public boolean connectByHfp(BluetoothDevice device) {
        return callProfile(hfp, "connect", device);
    }

    public void disconnectFromProfiles(BluetoothDevice device) {
        callProfile(a2dp, "disconnect", device);
        callProfile(hfp, "disconnect", device);
    }

    /**
     * Calls the profile proxy's hidden {@code connect} or {@code disconnect(BluetoothDevice)}.
     */
    private static boolean callProfile(BluetoothProfile proxy, String method, BluetoothDevice device) {
        if (proxy == null || device == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device));
        } catch (Exception e) {
            Log.w(TAG, method + " failed: " + e);
            return false;
        }
    }

    public boolean isConnectedByProfile(BluetoothDevice device) {
        return device != null && (isConnected(a2dp, device) || isConnected(hfp, device));
    }

    private static boolean isConnected(BluetoothProfile proxy, BluetoothDevice device) {
        return proxy != null && proxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * The devices connected by A2DP or HFP, each once.
     */
    public List<BluetoothDevice> getDevicesConnectedByProfile() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (BluetoothProfile proxy : new BluetoothProfile[]{a2dp, hfp}) {
            if (proxy != null) {
                for (BluetoothDevice device : proxy.getConnectedDevices()) {
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                }
            }
        }
        return devices;
    }

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                a2dp = proxy;
            } else {
                hfp = proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                a2dp = null;
            } else {
                hfp = null;
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    boolean hasBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                    report(callback -> callback.onAdapterStatus(state == BluetoothAdapter.STATE_ON, hasBle));
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                report(callback -> callback.onBondStatus(device, state));
            } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                Parcelable[] found = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                ParcelUuid[] uuids = found == null ? null : Arrays.copyOf(found, found.length, ParcelUuid[].class);
                report(callback -> callback.onDeviceUuidsDiscovery(device, uuids));
            } else {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                boolean isA2dp = BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action);
                report(callback -> {
                    if (isA2dp) {
                        callback.onA2dpStatus(device, state);
                    } else {
                        callback.onHfpStatus(device, state);
                    }
                });
            }
        }
    };

    // ------------------------------ GATT link ------------------------------

    /**
     * Connects by GATT, giving up any other link or attempt; onConnection reports 0 once the
     * link is ready, 1 if it fails.
     */
    public void connectToDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        dropLink();
        connectingDevice = device;
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            closeLink(1);
        }
    }

    public boolean isConnectingDevice(BluetoothDevice device) {
        return device != null && connectingDevice != null && connectingDevice.getAddress().equals(device.getAddress());
    }

    /**
     * The device whose link is ready, else null.
     */
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * The device of the GATT link, whether ready or still being connected, else null.
     */
    public BluetoothDevice getConnectedBLEDevice() {
        return connectedDevice != null ? connectedDevice : connectingDevice;
    }

    /**
     * Ends the link or attempt to {@code device}; onConnection reports 2.
     */
    public void disconnectFromDevice(BluetoothDevice device) {
        BluetoothDevice linked = connectedDevice != null ? connectedDevice : connectingDevice;
        if (device != null && linked != null && linked.getAddress().equals(device.getAddress())) {
            closeLink(2);
        }
    }

    /**
     * Closes the GATT link or attempt, if any, without a report; returns its device.
     */
    private BluetoothDevice dropLink() {
        BluetoothDevice device = connectedDevice != null ? connectedDevice : connectingDevice;
        BluetoothGatt old = gatt;
        gatt = null;
        connectingDevice = null;
        connectedDevice = null;
        writeCharacteristic = null;
        commands.clear();
        busy = false;
        if (old != null) {
            old.disconnect();
            old.close();
        }
        return device;
    }

    /**
     * Closes the GATT link and reports {@code status} for its device.
     */
    private void closeLink(final int status) {
        final BluetoothDevice device = dropLink();
        log("connection " + status + " " + device);
        report(callback -> callback.onConnection(device, status));
    }

    private void linkReady(BluetoothGattCharacteristic write) {
        writeCharacteristic = write;
        connectedDevice = connectingDevice;
        connectingDevice = null;
        log("connection 0 " + connectedDevice);
        final BluetoothDevice device = connectedDevice;
        report(callback -> callback.onConnection(device, 0));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            onMain(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (connectedDevice == null && !g.discoverServices()) {
                        closeLink(1);
                    }
                } else {
                    closeLink(connectedDevice != null ? 2 : 1);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            onMain(() -> {
                if (g != gatt || connectedDevice != null) {
                    return;
                }
                BluetoothGattService service = g.getService(SERVICE);
                BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY);
                if (write == null || notify == null) {
                    closeLink(1);
                    return;
                }
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
                if (cccd == null) {
                    linkReady(write);
                } else {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!g.writeDescriptor(cccd)) {
                        closeLink(1);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            onMain(() -> {
                if (g != gatt || connectedDevice != null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    linkReady(descriptor.getCharacteristic().getService().getCharacteristic(WRITE));
                } else {
                    closeLink(1);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            onMain(() -> {
                if (g == gatt && busy) {
                    commandDone(status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onCharacteristicChanged(g, characteristic, value == null ? null : value.clone());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final byte[] value) {
            if (NOTIFY.equals(characteristic.getUuid())) {
                onMain(() -> {
                    if (g == gatt) {
                        onPacket(value);
                    }
                });
            }
        }
    };

    /**
     * One packet from the device: 1 a command (opcode, parameters), 2 voice data, 3 a medium's
     * index and 0/1 for offline/online. A command goes to onDeviceCommand whole (opcode, then
     * parameters) and its parameters alone.
     */
    private void onPacket(byte[] packet) {
        if (packet == null || packet.length < 1) {
            return;
        }
        log("packet " + Arrays.toString(packet));
        final byte[] rest = Arrays.copyOfRange(packet, 1, packet.length);
        if (packet[0] == 1 && rest.length >= 1) {
            final byte[] cmd = rest;
            final byte[] param = Arrays.copyOfRange(rest, 1, rest.length);
            report(callback -> callback.onDeviceCommand(cmd, param));
        } else if (packet[0] == 2) {
            report(callback -> callback.onDeviceVoiceCallback(rest));
        } else if (packet[0] == 3 && rest.length >= 2) {
            report(callback -> callback.onDeviceOnlineStateChange(rest[0], rest[1] != 0));
        }
    }

    /**
     * Writes {@code cmd} (opcode, then parameters) to the device after the commands before it.
     * When the write is done, {@code respond} gets onRespond(0, 0) and then onRespond(cmd), or
     * onRespond(1, gatt status) if it failed.
     *
     * @return 0 when queued, 1 when no device is connected
     */
    public int sendCommandToDevice(byte[] cmd, JL_BluetoothRcspRespond respond) {
        if (writeCharacteristic == null || cmd == null) {
            return 1;
        }
        commands.add(new Object[]{cmd.clone(), respond});
        writeNextCommand();
        return 0;
    }

    private void writeNextCommand() {
        if (busy || commands.isEmpty()) {
            return;
        }
        busy = true;
        writeCharacteristic.setValue((byte[]) commands.peek()[0]);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            commandDone(BluetoothGatt.GATT_FAILURE);
        }
    }

    private void commandDone(int gattStatus) {
        Object[] command = commands.poll();
        busy = false;
        JL_BluetoothRcspRespond respond = (JL_BluetoothRcspRespond) command[1];
        if (respond != null) {
            boolean ok = gattStatus == BluetoothGatt.GATT_SUCCESS;
            respond.onRespond(ok ? 0 : 1, ok ? 0 : gattStatus);
            if (ok) {
                respond.onRespond((byte[]) command[0]);
            }
        }
        if (writeCharacteristic != null) {
            writeNextCommand();
        }
    }

    /**
     * Sets the device's clock to the phone's time (command 0x84).
     */
    public int syncTime(JL_BluetoothRcspRespond respond) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return sendCommandToDevice(new byte[]{(byte) 0x84, (byte) (year >> 8), (byte) year,
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)}, respond);
    }

    /**
     * The device reports its state changes itself (packet 3), so the stand-in has nothing to poll.
     */
    public void setDeviceInquireTimeInterval(int interval) {
    }

    /**
     * Answers a request to the device's own state: onRespond(0, 0), or 1 returned with no
     * answer when no device is connected.
     */
    private int answer(JL_BluetoothRcspRespond respond) {
        if (connectedDevice == null) {
            return 1;
        }
        if (respond != null) {
            respond.onRespond(0, 0);
        }
        return 0;
    }

    // ------------------------------ alarms ------------------------------

    /**
     * Whether the device's function word (bit 0x10) says it has alarms.
     */
    public static boolean isAlarmEnable(int functions) {
        return (functions & 0x10) != 0;
    }

    public boolean isAlarmFilled() {
        return alarms.size() >= MAX_ALARMS;
    }

    private AlarmBean findAlarm(byte index) {
        for (AlarmBean alarm : alarms) {
            if (alarm.getIndex() == index) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * A new alarm in the first free slot, set to the current time; null when all slots are used.
     */
    public AlarmBean getAvailableAddAlarm() {
        for (byte index = 0; index < MAX_ALARMS; index++) {
            if (findAlarm(index) == null) {
                Calendar now = Calendar.getInstance();
                return new AlarmBean(index, (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE));
            }
        }
        return null;
    }

    /**
     * Whether {@code alarm} is new or differs from the device's alarm of its index.
     */
    public boolean isAlarmChange(AlarmBean alarm) {
        AlarmBean stored = findAlarm(alarm.getIndex());
        return stored == null || !stored.toString().equals(alarm.toString());
    }

    /**
     * Answers, then sends the device's alarm list to onAlarmListCallback.
     */
    public int readAlarmList(JL_BluetoothRcspRespond respond) {
        int ret = answer(respond);
        if (ret == 0) {
            final List<AlarmBean> list = new ArrayList<>();
            for (AlarmBean alarm : alarms) {
                list.add(alarm.copy());
            }
            report(callback -> callback.onAlarmListCallback(list));
        }
        return ret;
    }

    /**
     * Stores {@code alarm} in its slot (a new one only while a slot is free).
     */
    public int addOrModifyAlarm(AlarmBean alarm, JL_BluetoothRcspRespond respond) {
        AlarmBean stored = findAlarm(alarm.getIndex());
        if (connectedDevice == null || stored == null && (isAlarmFilled() || alarm.getIndex() >= MAX_ALARMS)) {
            return 1;
        }
        if (stored == null) {
            alarms.add(alarm.copy());
        } else {
            alarms.set(alarms.indexOf(stored), alarm.copy());
        }
        return readAlarmList(respond);
    }

    /**
     * Turns the stored alarm of that index to the opposite of {@code alarm.isOpen()}, the state
     * the caller last saw.
     */
    public int openOrCloseAalarm(AlarmBean alarm, JL_BluetoothRcspRespond respond) {
        AlarmBean stored = findAlarm(alarm.getIndex());
        if (connectedDevice == null || stored == null) {
            return 1;
        }
        stored.setOpen(!alarm.isOpen());
        return readAlarmList(respond);
    }

    public int deleteAlarm(byte index, JL_BluetoothRcspRespond respond) {
        AlarmBean stored = findAlarm(index);
        if (connectedDevice == null || stored == null) {
            return 1;
        }
        alarms.remove(stored);
        return readAlarmList(respond);
    }

    // ------------------------------ media files ------------------------------

    public JL_DevicePath getDeviceRootPath(byte deviceIndex) {
        return new JL_DevicePath();
    }

    /**
     * Reads a page of up to {@code count} entries of the folder {@code path} on medium
     * {@code deviceIndex}, from the path's start index; answers, then sends the page to
     * onDeviceDirInfoCallback with a copy of the path.
     */
    public int getFileDirs(JL_DevicePath path, final byte deviceIndex, int count, JL_BluetoothRcspRespond respond) {
        int ret = answer(respond);
        if (ret == 0) {
            final List<JL_FileInfoItem> items = new ArrayList<>();
            File media = new File(context.getFilesDir(), String.valueOf(deviceIndex));
            final boolean isEnd = JL_BluetoothRcspDeviceMusic.readPage(media, path, count, items);
            final JL_DevicePath parent = path.copy();
            report(callback -> callback.onDeviceDirInfoCallback(parent, items, deviceIndex, isEnd));
        }
        return ret;
    }

    /**
     * Makes {@code deviceIndex} the medium being read; answers, then reports
     * onCurrentReadDeviceIndexChange.
     */
    public int switchReadDevice(final byte deviceIndex, JL_BluetoothRcspRespond respond) {
        int ret = answer(respond);
        if (ret == 0) {
            readDeviceIndex = deviceIndex;
            report(callback -> callback.onCurrentReadDeviceIndexChange(deviceIndex));
        }
        return ret;
    }

    /**
     * Reads the next medium present (the next media folder by index, after the last one the
     * first); 1 when there is none.
     */
    public int switchNextReadDevice(JL_BluetoothRcspRespond respond) {
        List<Byte> media = new ArrayList<>();
        String[] names = context.getFilesDir().list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d{1,2}") && new File(context.getFilesDir(), name).isDirectory()) {
                media.add(Byte.valueOf(name));
            }
        }
        if (media.isEmpty()) {
            return 1;
        }
        Collections.sort(media);
        byte next = media.get(0);
        for (byte index : media) {
            if (index > readDeviceIndex) {
                next = index;
                break;
            }
        }
        return switchReadDevice(next, respond);
    }
}
