package com.lorvomex.bluetooth.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.lorvomex.bluetooth.ble.sensor.TiSensor;

import java.util.LinkedList;

/**
 * GATT callback that runs queued sensor actions one GATT request at a time, as Android requires.
 * An action returning false has a request in flight; the rest of the queue runs once its write,
 * read or descriptor write callback arrives.
 */
public class BluetoothGattExecutor extends BluetoothGattCallback {

    public interface ServiceAction {
        /**
         * Does nothing and counts as done at once.
         */
        ServiceAction NULL = new ServiceAction() {
            @Override
            public boolean execute(BluetoothGatt gatt) {
                return true;
            }
        };

        /**
         * @return true when the action is done, false when it started a GATT request whose
         * callback is still to come
         */
        boolean execute(BluetoothGatt gatt);
    }

    private final LinkedList<ServiceAction> queue = new LinkedList<>();
    /**
     * The action whose GATT request is in flight, or null when none is.
     */
    private ServiceAction currentAction;

    public synchronized void update(TiSensor<?> sensor) {
        queue.add(sensor.update());
    }

    public synchronized void read(TiSensor<?> sensor) {
        queue.add(sensor.get());
    }

    public synchronized void enable(TiSensor<?> sensor, boolean enable) {
        for (ServiceAction action : sensor.enable(enable)) {
            queue.add(action);
        }
    }

    /**
     * Runs queued actions in order until one starts a request. Does nothing while a request is
     * in flight, because its callback continues the queue. An action counts as in flight before
     * it runs, so a callback that arrives during the call itself also moves the queue on.
     */
    public synchronized void execute(BluetoothGatt gatt) {
        while (currentAction == null && !queue.isEmpty()) {
            ServiceAction action = currentAction = queue.poll();
            if (action.execute(gatt)) {
                currentAction = null;
            }
        }
    }

    private synchronized void next(BluetoothGatt gatt) {
        currentAction = null;
        execute(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        next(gatt);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        next(gatt);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        next(gatt);
    }
}
