package com.lorvomex.discolordj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvomex.bluetooth.ble.service.BleService;
import com.ruimatech.SpeakerPro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.UUID;

/**
 * Plays the phone's radio and the device for the Bluetooth tests through Robolectric's shadows,
 * and drives the app's screens the way a user does.
 */
class BleTestSupport {
    static final String ADDRESS = "00:11:22:33:44:55";

    final DiscolorDJ app = (DiscolorDJ) RuntimeEnvironment.getApplication();
    ActivityMainmenu1 menu;
    ActivityDiscoverBLE discover;
    BluetoothGatt gatt;

    /** Makes BleService bindable (the binder the real service returns) and opens the main menu. */
    BleTestSupport open() throws Exception {
        unlink();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
        menu = (ActivityMainmenu1) AppStart.launch();
        return this;
    }

    /** Forgets the link an earlier test left in the app's static fields. */
    static void unlink() {
        DiscolorDJ.bleService = null;
        DiscolorDJ.gattDiscovered = false;
    }

    /**
     * Opens the main menu with ADDRESS saved as the last device: the menu reconnects to it by binding
     * BleService, and the device brings the a032 link up.
     */
    void reconnect() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getLastAddrKey(), ADDRESS).commit();
        open();
        idle();
        linkUp(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), true);
    }

    /** The main menu's connect button, then the screen it starts. */
    void discover() {
        menu.findViewById(R.id.sib_bt).performClick();
        discover = Robolectric.buildActivity(ActivityDiscoverBLE.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Open, discover, scan one device that advertises a032, tap it and bring its link up. */
    BluetoothDevice connect(String address, String name) throws Exception {
        open();
        discover();
        BluetoothDevice d = device(address, name);
        scan(result(d, record(true, null)));
        tap(0);
        linkUp(d, true);
        return d;
    }

    /** The scan button; the radio reports the results in order; the scan's timer ends it. */
    void scan(ScanResult... results) {
        discover.findViewById(R.id.sib_dicover).performClick();
        for (ScanCallback callback : shadowOf(discover.bluetoothLeScanner).getScanCallbacks()) {
            for (ScanResult r : results) {
                callback.onScanResult(1, r);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The discovery list as shown: each row's text, " [x]" for a checked row. */
    List<String> rows() {
        ListView list = (ListView) discover.findViewById(R.id.lv_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.list_item_text)).getText()
                    + (((ImageView) row.findViewById(R.id.icon)).getDrawable() != null ? " [x]" : ""));
        }
        return rows;
    }

    void tap(int position) {
        ListView list = (ListView) discover.findViewById(R.id.lv_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Long press on a row, the name typed into the rename dialog, OK. */
    void rename(int position, String name) {
        ListView list = (ListView) discover.findViewById(R.id.lv_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The device's side: the GATT link BleService opened comes up, with or without a032. */
    BluetoothGatt linkUp(BluetoothDevice d, boolean a032) {
        gatt = lastGatt(d);
        shadowOf(gatt).addDiscoverableService(service(a032 ? "a032" : "180f"));
        shadowOf(gatt).notifyConnection(d.getAddress());
        idle();
        return gatt;
    }

    static BluetoothGatt lastGatt(BluetoothDevice d) {
        List<BluetoothGatt> gatts = shadowOf(d).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** A notification from the device on 0000a042. */
    void notify(int... value) {
        BluetoothGattCharacteristic c = gatt.getService(uuid("a032")).getCharacteristic(uuid("a042"));
        c.setValue(bytes(value));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    /** What last went out to the device. */
    byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    static BluetoothGattService service(String id) {
        BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        s.addCharacteristic(new BluetoothGattCharacteristic(uuid("a040"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(uuid("a041"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(new byte[0]); // nothing to read: the shadow answers a read of a value only
        s.addCharacteristic(read);
        for (String id2 : new String[]{"a042", "a043"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id2),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(c);
        }
        return s;
    }

    static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** A 62-byte advertisement: flags, the service field 03 03 32 A0 if asked, a name field at 41. */
    static byte[] record(boolean a032, String name) {
        byte[] r = new byte[62];
        System.arraycopy(bytes(2, 1, 6, 3, 3, 0x32, 0xA0), 0, r, 0, a032 ? 7 : 3);
        if (name != null) {
            r[41] = (byte) (name.length() + 1);
            r[42] = 9;
            System.arraycopy(name.getBytes(), 0, r, 43, name.length());
        }
        return r;
    }

    static ScanResult result(BluetoothDevice d, byte[] record) {
        return new ScanResult(d, ScanRecord.parseFromBytes(record), -60, 0);
    }

    /** A frame as the device sends it: 55 AA, data length, command (2 bytes), data, checksum. */
    static int[] frame(int... commandAndData) {
        int[] f = new int[commandAndData.length + 4];
        f[0] = 0x55;
        f[1] = 0xAA;
        f[2] = commandAndData.length - 2;
        System.arraycopy(commandAndData, 0, f, 3, commandAndData.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (256 - sum % 256) % 256;
        return f;
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 3 s (the links run threads). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
