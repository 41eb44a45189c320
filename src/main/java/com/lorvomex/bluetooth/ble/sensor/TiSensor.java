/*
 * Base for a GATT sensor that turns the service and characteristic UUIDs supplied by a subclass
 * into ServiceAction objects, which are run later against a BluetoothGatt. Each action looks up
 * its characteristic inside the sensor's service, issues one read, write or descriptor write, and
 * returns true only when nothing was issued. Notification values arrive through
 * onCharacteristicChanged, which stores the subclass's parse result as the latest data. Subclasses
 * override update and get to supply real actions; by default both return ServiceAction.NULL.
 */
package com.lorvomex.bluetooth.ble.sensor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.lorvomex.bluetooth.ble.service.BluetoothGattExecutor;

import java.util.UUID;

public abstract class TiSensor<T> {

    private final static String TAG = TiSensor.class.getSimpleName();
    /**
     * UUID string of the descriptor that the notify actions write in order to switch notifications
     * on or off.
     */
    private static String CHARACTERISTIC_CONFIG =
            "00002902-0000-1000-8000-00805f9b34fb";

    private T data;

    protected TiSensor() {
    }

    public abstract String getName();

    public abstract String getServiceUUID();

    public abstract String getWriteUUID();

    public String getCharacteristicName(String uuid) {
        // A uuid that matches neither the write UUID nor the notify UUID, including the read UUID,
        // yields "Unknown"; for a sensor named "X", the write UUID gives "X Write".
        return getWriteUUID().equals(uuid) ? getName() + " Write" : (getNotifyUUID().equals(uuid) ? getName()
                + " Notify" : "Unknown");
    }

    public abstract String getReadUUID();

    public abstract String getNotifyUUID();

    public abstract String getNotifyUUID2();

    public boolean isConfigUUID(String uuid) {
        return false;
    }

    public abstract String getDataString();

    public T getData() {
        return data;
    }

    /**
     * Overwrites the stored data on every call, so getData holds only the most recent parsed
     * value.
     */
    public void onCharacteristicChanged(BluetoothGattCharacteristic c) {
        data = parse(c);
    }

    /**
     * A false result makes BleService broadcast the read value itself instead of leaving it to the
     * sensor.
     */
    public boolean onCharacteristicRead(BluetoothGattCharacteristic c) {
        return false;
    }

    protected abstract T parse(BluetoothGattCharacteristic c);

    protected byte[] getWriteValues(boolean enable) {
        // Builds a single-byte command: true gives {1} and false gives {0}.
        return new byte[]{(byte) (!enable ? 0 : 1)};
    }

    /**
     * 切换传感器状态, 返回值是各个传感器操作命令的集合
     *
     * @param enable TRUE代表要开启, FALSE代表要关闭
     * @return 返回操作命令的集合
     */
    public BluetoothGattExecutor.ServiceAction[] enable(boolean enable) {
        // One action for each notify characteristic; each looks up its own characteristic, so a
        // device without the second one still gets the first.
        return new BluetoothGattExecutor.ServiceAction[]{
                notify(enable),
                notify2(enable)
        };
    }

    /**
     * 更新传感器状态, 返回值是传感器操作命令
     *
     * @return 返回操作命令
     */
    public BluetoothGattExecutor.ServiceAction update() {
        return BluetoothGattExecutor.ServiceAction.NULL;
    }

    /**
     * 读取传感器状态, 返回值是传感器操作命令
     */
    public BluetoothGattExecutor.ServiceAction get() {
        return BluetoothGattExecutor.ServiceAction.NULL;
    }

    public BluetoothGattExecutor.ServiceAction read(final String uuid) {

        return new BluetoothGattExecutor.ServiceAction() {

            @SuppressLint("NewApi")
            @Override
            public boolean execute(BluetoothGatt gatt) {

                BluetoothGattCharacteristic c = getCharacteristic(
                        gatt, uuid);

                // Returns false once a request has been issued. A missing characteristic counts as
                // done at once, as in the notify actions.
                if (c != null)
                    gatt.readCharacteristic(c);

                return c == null;
            }
        };
    }

    public BluetoothGattExecutor.ServiceAction write(final String uuid, final byte[] value) {

        return new BluetoothGattExecutor.ServiceAction() {

            @SuppressLint("NewApi")
            @Override
            public boolean execute(BluetoothGatt gatt) {

                BluetoothGattCharacteristic c = getCharacteristic(gatt, uuid);

                if (c != null) {

                    // The value is stored on the characteristic before the write, because
                    // writeCharacteristic sends the characteristic's current value.
                    c.setValue(value);

                    gatt.writeCharacteristic(c);
                }

                return c == null;
            }
        };
    }

    public BluetoothGattExecutor.ServiceAction notify(final boolean start) {

        return new BluetoothGattExecutor.ServiceAction() {

            @SuppressLint("NewApi")
            @Override
            public boolean execute(BluetoothGatt gatt) {
                // Stays true when the characteristic or its config descriptor is missing, so the
                // action reports that nothing was sent.
                boolean done = true;

                final UUID CCC = UUID.fromString(CHARACTERISTIC_CONFIG);

                BluetoothGattCharacteristic c = getCharacteristic(gatt, getNotifyUUID());

                if (c != null) {
                    BluetoothGattDescriptor config = c.getDescriptor(CCC);

                    if (config != null) {
                        // Sets the local notification flag as well as writing the descriptor: the
                        // descriptor tells the device, and the flag lets the local stack deliver
                        // the incoming values.
                        gatt.setCharacteristicNotification(c, start);

                        config.setValue(start ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                        gatt.writeDescriptor(config);

                        done = false;
                    }
                }

                return done;
            }
        };
    }

    public BluetoothGattExecutor.ServiceAction notify2(final boolean start) {

        return new BluetoothGattExecutor.ServiceAction() {

            @SuppressLint("NewApi")
            @Override
            public boolean execute(BluetoothGatt gatt) {
                boolean done = true;

                final UUID CCC = UUID.fromString(CHARACTERISTIC_CONFIG);

                // Same steps as notify, but for the second notify characteristic.
                BluetoothGattCharacteristic c = getCharacteristic(gatt, getNotifyUUID2());

                if (c != null) {
                    BluetoothGattDescriptor config = c.getDescriptor(CCC);

                    if (config != null) {
                        gatt.setCharacteristicNotification(c, start);

                        config.setValue(start ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                        gatt.writeDescriptor(config);

                        done = false;
                    }
                }

                return done;
            }
        };
    }

    /**
     * Looks the characteristic up inside this sensor's service only, and returns null when the
     * device has no such service. UUID.fromString throws IllegalArgumentException on a malformed
     * UUID string.
     */
    @SuppressLint("NewApi")
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, String cuuid) {
        // Both UUIDs are parsed on every call, so a malformed string only throws when an action
        // actually runs.
        UUID suuid = UUID.fromString(getServiceUUID());
        UUID cuuid2 = UUID.fromString(cuuid);
        Log.d(TAG, "suuid = " + suuid);
        Log.d(TAG, "cuuid = " + cuuid2);
        BluetoothGattService s = gatt.getService(suuid);
        Log.d(TAG, "service = " + s);
        Log.d(TAG, "bluetoothGatt = " + gatt);
        return s == null ? null : s.getCharacteristic(cuuid2);
    }
}
