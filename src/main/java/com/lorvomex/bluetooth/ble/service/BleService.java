package com.lorvomex.bluetooth.ble.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorvomex.bluetooth.ble.sensor.TiSensor;
import com.lorvomex.bluetooth.ble.sensor.TiSensors;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.discolordj.BytesUtils;

import java.util.List;

/**
 * A Service that interact with the BLE device via the Android BLE API.
 */

public class BleService extends Service {

    private static final String TAG = BleService.class.getSimpleName();
    private static final boolean D = true;

    private static final String INTENT_PREFIX = BleService.class.getPackage().getName();
    public static final String ACTION_GATT_CONNECTED = INTENT_PREFIX + ".ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = INTENT_PREFIX + ".ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = INTENT_PREFIX
            + ".ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = INTENT_PREFIX + ".ACTION_DATA_AVAILABLE";

    public static final String EXTRA_SERVICE_UUID = INTENT_PREFIX + ".EXTRA_SERVICE_UUID";
    public static final String EXTRA_CHARACTERISTIC_UUID = INTENT_PREFIX
            + ".EXTRA_CHARACTERISTIC_UUI";
    public static final String EXTRA_DATA = INTENT_PREFIX + ".EXTRA_DATA";
    public static final String EXTRA_TEXT = INTENT_PREFIX + ".EXTRA_TEXT";

    private BluetoothManager bluetoothManager;
    private BluetoothGatt gatt;
    private BluetoothAdapter adapter;
    private String deviceAddress;
    /**
     * Reassembly buffer for framed notifications. A complete frame has 0x55 in byte 0 and the
     * payload length in byte 2, with total length = payload + 6, e.g. byte 2 = 4 gives a 10-byte
     * frame.
     */
    private byte[] databuf=new byte[255];
    /**
     * Number of buffered bytes, held in a byte and always read with & 0xFF. The 255-byte buffer
     * keeps it within 0..255, so 255 is stored as -1 and reads back as 255.
     */
    private byte datalen;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private int connectionState = STATE_DISCONNECTED;
    /**
     * Set to 1 by connect() and cleared by reconnect(). While it is not 0, a disconnect is not
     * broadcast.
     */
    private int reconnetcnt = 0;

    private final BluetoothGattExecutor executor = new BluetoothGattExecutor() {

        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            String intentAction = "";

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                connectionState = STATE_CONNECTED;
                broadcastUpdate(intentAction);
                Log.i(TAG, "Connected to GATT server.");
                // Discovery is started on the service's own gatt field, not on the callback
                // argument.
                Log.i(
                        TAG,
                        "Attempting to start service discovery:"
                                + BleService.this.gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                intentAction = ACTION_GATT_DISCONNECTED;
                connectionState = STATE_DISCONNECTED;
                Log.i(TAG, "Disconnected from GATT server.");
                if ( gatt!=null ) {
                    Log.w(TAG, "close");
                    gatt.close();
                    gatt.disconnect();
                    // The closed object is dropped, so a later connect() to the same address
                    // makes a new one.
                    BleService.this.gatt = null;
                    // After a fresh connect() the first drop stays silent and reconnects. Once
                    // reconnect() has brought the count to 0, the next drop is broadcast.
                    if(reconnetcnt==0) {
                        broadcastUpdate(intentAction);
                        Log.i(TAG, "Disconnected from GATT server.");
                    } else reconnect();
                }
            } else {
                // Connecting and disconnecting states are also reported as disconnected, and the
                // reconnect count is cleared so later drops get broadcast.
                intentAction = ACTION_GATT_DISCONNECTED;
                connectionState = STATE_DISCONNECTED;
                reconnetcnt=0;
                Log.i(TAG, "Disconnected from GATT server1111111.");
                broadcastUpdate(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic c, int status) {
            super.onCharacteristicRead(gatt, c, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                final TiSensor<?> sensor = TiSensors.getSensor(c.getService()
                        .getUuid().toString());

                // Broadcast unless a matching sensor consumed the read.
                if (sensor == null || !sensor.onCharacteristicRead(c))
                    broadcastUpdate(ACTION_DATA_AVAILABLE, c);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic c) {
            super.onCharacteristicChanged(gatt, c);

            broadcastUpdate(ACTION_DATA_AVAILABLE, c);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            super.onReadRemoteRssi(gatt, rssi, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                // RSSI goes out as decimal text under the data action, without the service or
                // characteristic UUID extras.
                intent.putExtra(EXTRA_TEXT, Integer.toString(rssi));
                sendBroadcast(intent);
            }
        }

    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    @SuppressLint("NewApi")
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic c) {

        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_SERVICE_UUID, c.getService().getUuid()
                .toString());
        intent.putExtra(EXTRA_CHARACTERISTIC_UUID, c.getUuid().toString());
        if (D)
            Log.d(TAG, "action: "+action);
        final TiSensor<?> sensor = TiSensors.getSensor(c.getService()
                .getUuid().toString());
        if (sensor != null) {
            byte[] data = c.getValue();
            // The second notify characteristic skips reassembly and is broadcast as received, even
            // when its value is null.
            if (c.getUuid().toString().compareTo(TiUartSensor.UUID_NOTIFY2)==0) {
                intent.putExtra(EXTRA_DATA, data);
                sendBroadcast(intent);
            }
            else if (data !=null) {
                Log.i("info", " EXTRA_DATA N: " + BytesUtils.BytesToString(data));
                // Fewer than 6 bytes cannot hold a whole frame, so they are buffered.
                if(data.length < 6) {
                    appendToBuffer(data);
                } else if((data[2]==(data.length-6))&&(data[0]==0x55)) {
                    intent.putExtra(EXTRA_DATA, data);
                    sendBroadcast(intent);
                    datalen=0;
                } else {
                    appendToBuffer(data);
                }

                // After each packet the buffered bytes count as a frame once byte 2 equals their
                // count minus 6. Byte 0 is not checked here.
                int len = datalen & 0xFF;
                if(databuf[2]==(len-6)) {
                    // Only the first len bytes are copied, because bytes past the count are left
                    // over from earlier frames.
                    byte[] data2 = new byte[len];
                    for(int i=0;i<len;i++)
                        data2[i]=databuf[i];
                    intent.putExtra(EXTRA_DATA, data2);
                    sendBroadcast(intent);
                    datalen=0;
                    Log.i("info", " EXTRA_DATA OK end: " + BytesUtils.BytesToString(data2));
                }
            }
        }
        else {
            // Services without a sensor get the value both as text and as hex, e.g. {0x41, 0x0A}
            // gives "A\n" + "\n41 0A ".
            byte[] data = c.getValue();
            if (data != null && data.length > 0) {
                final StringBuilder b = new StringBuilder(data.length);
                for (byte byteChar : data)
                    b.append(String.format("%02X ", byteChar));
                intent.putExtra(EXTRA_TEXT,
                        new String(data) + "\n" + b.toString());
            }
            sendBroadcast(intent);
        }
    }

    /**
     * A packet longer than 255 bytes empties the buffer and is dropped. If a packet will not fit
     * after the buffered bytes, buffering restarts at 0, e.g. 250 buffered + 10 new leaves only
     * the 10 new bytes.
     */
    private void appendToBuffer(byte[] data) {
        int len = datalen & 0xFF;
        if (data.length > databuf.length) {
            datalen = 0;
            return;
        }
        if (len + data.length > databuf.length) {
            len = 0;
        }
        for (int i = 0; i < data.length; i++)
            databuf[len + i] = data[i];
        // At most 255, which the byte cast stores as -1.
        datalen = (byte) (len + data.length);
    }

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Local binder only, so callers must run in the same process.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. Here close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */

    @SuppressLint("NewApi")
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // getAdapter returns null on devices without Bluetooth.
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address
     *            The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The
     *         connection result is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    @SuppressLint("NewApi")
    public boolean connect(final String address) {
        if (adapter == null || address == null) {
            Log.i(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device. Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && gatt != null) {
            Log.i(TAG,
                    "Trying to use an existing BluetoothGatt for connection.");
            // Reusing the existing gatt leaves the reconnect count unchanged.
            if (gatt.connect()) {
                Log.i(TAG, "connectionState = STATE_CONNECTING");
                connectionState = STATE_CONNECTING;

                return true;
            } else {
                Log.i(TAG, "connectionState = false");
                return false;
            }
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            Log.i(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect
        // parameter to false. A previous device's connection is closed first.
        close();
        gatt = device.connectGatt(this, false, executor);

        Log.i(TAG, "Trying to create a new connection.");
        // Makes the first disconnect after this new connection stay unbroadcast, until reconnect()
        // lowers the count.
        reconnetcnt=1;
        deviceAddress = address;
        connectionState = STATE_CONNECTING;

        return true;
    }

    /**
     * Tries to reconnect the GATT server on the Bluetooth LE device.
     *
     * @return Return true if the connection is initiated successfully. The
     *         connection result is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */

    public boolean reconnect() {
        if (adapter == null) {
            Log.i(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device. Try to reconnect.
        final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);

        if (device == null) {
            Log.i(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Always creates a new gatt, because the disconnect callback has already closed the
        // previous one.
        gatt = device.connectGatt(this, false, executor);
        Log.i(TAG, "reconnet to create a new connection.");
        // Going from 1 to 0 makes the next disconnect broadcast; a second call keeps it at 0.
        reconnetcnt = 0;
        connectionState = STATE_CONNECTING;

        return true;

    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (adapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.w(TAG, "disconnect");
        // The gatt field is kept. Only close() clears it.
        gatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        if (gatt != null) {
            Log.w(TAG, "close");
            gatt.close();
            // Cleared so later calls stop at the not-initialized guards and connect() creates a
            // new gatt.
            gatt = null;
        }

    }

    /**
     * Request a read on a given
     * {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic
     *            The characteristic to read from.
     */
    @SuppressLint("NewApi")
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (adapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.w(TAG, "readCharacteristic");
        gatt.readCharacteristic(characteristic);
    }

    /**
     * Request a write on a given
     * {@code BluetoothGattCharacteristic}. The write result is reported
     * asynchronously through the {@code BluetoothGattCallback} callback.
     *
     * @param characteristic
     *            The characteristic to write to.
     */
    @SuppressLint("NewApi")
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (adapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.w(TAG, "writeCharacteristic");
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Retrieves the RSSI for a given connection.
     */
    public boolean readRemoteRssi() {
        if (adapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        Log.w(TAG, "readRemoteRssi");
        return gatt.readRemoteRssi();

    }

    public void updateSensor(TiSensor<?> sensor) {
        if (sensor == null) {
            return;
        }

        if (adapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.w(TAG, "updateSensor");
        // Queues the sensor's actions, then runs them against the current gatt.
        executor.update(sensor);
        executor.execute(gatt);
    }

    // 发送读传感器的指令
    public void readSensor(TiSensor<?> sensor) {

        if (sensor == null) {
            return;
        }

        if (adapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // 发送收集数据的命令

        Log.w(TAG, "readSensor");
        // Queues the sensor's get() action before running it.
        executor.read(sensor);
        executor.execute(gatt);
    }

    public void enableSensor(TiSensor<?> sensor, boolean enabled) {
        if (sensor == null) {
            return;
        }

        if (adapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Log.w(TAG, "enableSensor");
        // 发送收集数据的命令
        executor.enable(sensor, enabled);
        // Queues both notify actions returned by the sensor's enable().
        executor.execute(gatt);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    @SuppressLint("NewApi")
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before the first connect() and after close().
        return gatt == null ? null : gatt.getServices();
    }
}
