/*
 * Sensor for one UART-style GATT service with separate write and read characteristics and two
 * notify characteristics, holding its payload as raw bytes. update writes the held bytes to the
 * write characteristic, get reads the read characteristic, and enable toggles both notify
 * characteristics. parse replaces the held bytes with each received value, so a later update sends
 * back what was last received unless setData is called first.
 */
package com.lorvomex.bluetooth.ble.sensor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvomex.bluetooth.ble.service.BluetoothGattExecutor;

public class TiUartSensor extends TiSensor<byte[]> {

	public final static String UUID_SERVICE = "0000a032-0000-1000-8000-00805f9b34fb";
	private final static String UUID_WRITE = "0000a040-0000-1000-8000-00805f9b34fb";
	public final static String UUID_READ = "0000a041-0000-1000-8000-00805f9b34fb";
	public final static String UUID_NOTIFY = "0000a042-0000-1000-8000-00805f9b34fb";
	public final static String UUID_NOTIFY2 = "0000a043-0000-1000-8000-00805f9b34fb";

	/**
	 * Kept separately from the base class's data; getData is overridden to return this array, so
	 * both parse and setData feed what update sends.
	 */
	private byte[] data = new byte[]{0x29,0x2a,0x2b,0x2c,0x2d};

	@Override
	public String getName() {
		return "TiUartSensor";
	}

	@Override
	public String getServiceUUID() {
		return UUID_SERVICE;
	}

	@Override
	public String getWriteUUID() {
		return UUID_WRITE;
	}

	@Override
	public String getReadUUID() {
		return UUID_READ;
	}

	@Override
	public String getNotifyUUID() {
		return UUID_NOTIFY;
	}

	@Override
	public String getNotifyUUID2() {
		return UUID_NOTIFY2;
	}

	@Override
	public String getDataString() {
		byte[] data = getData();

		String s = null;

		if (data != null && data.length > 0) {
			final StringBuilder b = new StringBuilder(data.length);
			// Each byte is printed in lower-case hex without padding, so {0x29, 0x05} becomes
			// "295" and the default bytes give "292a2b2c2d".
			for (byte byteChar : data)
				b.append(String.format("%x", byteChar));

			s = b.toString();
		}

		return s;

	}

	public void setData(byte[] data){
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public BluetoothGattExecutor.ServiceAction[] enable(boolean enable) {
		return new BluetoothGattExecutor.ServiceAction[] { notify(enable), notify2(enable)};
	}

	@Override
	public BluetoothGattExecutor.ServiceAction update() {
		return write(UUID_WRITE,data);
	}

	@SuppressLint("NewApi")
	@Override
	public byte[] parse(BluetoothGattCharacteristic c) {

		data = c.getValue();
		return data;
	}

	@Override
	public BluetoothGattExecutor.ServiceAction get() {
		return read(UUID_READ);
	}
}
