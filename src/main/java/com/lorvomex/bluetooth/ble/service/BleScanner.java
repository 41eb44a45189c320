/*
 * Runs a thread that repeats legacy LE scans in slices of SCAN_PERIOD milliseconds while
 * isScanning is set. startScanning sets the flag and starts the thread, so one instance can be
 * started only once. stopScanning clears the flag and stops the scan in progress. The flag check
 * and each scan start share the object's lock.
 */
package com.lorvomex.bluetooth.ble.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

/**
 * 适用于android5.0以下的蓝牙扫描: repeats a legacy LE scan in slices until stopped.
 */
public class BleScanner extends Thread {
    /**
     * Each slice lasts 500 ms, and the next one starts straight after the stop.
     */
    private static final long SCAN_PERIOD = 500;
    private volatile boolean isScanning = false;
    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothAdapter.LeScanCallback mLeScanCallback;

    public BleScanner(BluetoothAdapter bluetoothAdapter,
                      BluetoothAdapter.LeScanCallback mLeScanCallback) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.mLeScanCallback = mLeScanCallback;
    }

    public boolean isScanning() {
        return isScanning;
    }

    @SuppressLint("NewApi")
    public void startScanning() {
        synchronized (this) {
            isScanning = true;
            start();
        }
    }

    @SuppressLint("NewApi")
    public void stopScanning() {
        synchronized (this) {
            isScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        // Scan in slices of SCAN_PERIOD milliseconds until stopped.

        try {
            while (true) {
                synchronized (this) {
                    // The flag is read under the same lock that stopScanning takes, so no new
                    // slice starts once stop has returned.
                    if (!isScanning) break;
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                }
                // An interrupt here leaves the loop, and the finally block still stops the scan.
                sleep(SCAN_PERIOD);
                synchronized (this) {
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }
        } catch (InterruptedException e) {

        } finally {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
