package com.lorvomex.discolordj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorvomex.bluetooth.ble.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * Plays the speaker: a device whose GATT server offers the UART service 0000a032 (write a040, read
 * a041, notify a042 and a043). The app reaches it on its own path: the main menu reconnects to the
 * saved last address by binding BleService, which opens GATT.
 */
final class Speaker {
    static final String ADDRESS = "00:11:22:33:44:55";

    final Activity menu;
    final ShadowBluetoothGatt gatt;

    /** Opens the main menu with ADDRESS saved as the last device and brings the link up. */
    Speaker() throws Exception {
        DiscolorDJ app = (DiscolorDJ) RuntimeEnvironment.getApplication();
        unlink();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getLastAddrKey(), ADDRESS).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
        menu = AppStart.launch();
        idle();
        BluetoothGatt real = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .getBluetoothGatts().get(0);
        gatt = shadowOf(real);
        BluetoothGattService uart = new BluetoothGattService(uuid("a032"), 0);
        uart.addCharacteristic(new BluetoothGattCharacteristic(uuid("a040"), 8, 16));
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(uuid("a041"), 2, 1);
        read.setValue(new byte[0]);
        uart.addCharacteristic(read);
        for (String notify : new String[] {"a042", "a043"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(notify), 16, 1);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(
                    "00002902-0000-1000-8000-00805f9b34fb"), 16));
            uart.addCharacteristic(c);
        }
        gatt.addDiscoverableService(uart);
        gatt.notifyConnection(ADDRESS);
        idle();
    }

    /** Forgets the link an earlier test left in the app's static fields. */
    static void unlink() {
        DiscolorDJ.bleService = null;
        DiscolorDJ.gattDiscovered = false;
    }

    static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last frame written on characteristic a040, as hex. */
    String written() {
        return BytesUtils.BytesToString(gatt.getLatestWrittenBytes());
    }
}
