/*
 * Drives the app's own Bluetooth LE path through BleTestSupport: scanning filtered on the a032
 * service, connecting with notifications enabled, and the framed exchange with the device. Each
 * frame is 55 AA, a data length, a two-byte command, the data, and a checksum that makes the bytes
 * from the length onward sum to a multiple of 256. Device replies go in as notifications on a042,
 * and the app's answers are read from the shadowed GATT link.
 */
package com.lorvomex.discolordj;

import static com.lorvomex.discolordj.BleTestSupport.bytes;
import static com.lorvomex.discolordj.BleTestSupport.device;
import static com.lorvomex.discolordj.BleTestSupport.frame;
import static com.lorvomex.discolordj.BleTestSupport.record;
import static com.lorvomex.discolordj.BleTestSupport.result;
import static com.lorvomex.discolordj.BleTestSupport.uuid;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.jieli.ai_commonlib.BluetoothApplication;
import com.ruimatech.SpeakerPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Issue 3, jobs 1-4, 7 and 8: the app's own Bluetooth LE link, from its screens to the bytes. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

    private static final String A1 = "00:11:22:33:44:01";
    private static final String A2 = "00:11:22:33:44:02";
    /**
     * A frame with no data and command 0B 0A; its checksum is 256 - (0x00 + 0x0B + 0x0A) = 256 -
     * 21 = 235 = 0xEB.
     */
    private static final byte[] QUERY = bytes(0x55, 0xAA, 0x00, 0x0B, 0x0A, 0xEB);

    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh helper.
     */
    private final BleTestSupport t = new BleTestSupport();

    @Test
    public void scanListsDevicesThatAdvertiseA032() throws Exception {
        t.open();
        t.discover();
        // With the radio off (and no scanning while off) there is no scanner: the button does nothing.
        ShadowBluetoothAdapter off = shadowOf(BluetoothAdapter.getDefaultAdapter());
        off.setBleScanAlwaysAvailable(false);
        off.setEnabled(false);
        t.discover.findViewById(R.id.sib_dicover).performClick();
        assertNull(t.discover.bluetoothLeScanner);
        off.setEnabled(true);
        // A1 has no device name, so its advertised name XY is listed. Alpha keeps its own name
        // over the advertised ZZ. Other lacks the a032 field and is left out.
        t.scan(result(device(A1, null), record(true, "XY")), result(device(A2, "Other"), record(false, null)),
                result(device("00:11:22:33:44:03", "Alpha"), record(true, "ZZ")));
        assertEquals(asList("XY", "Alpha"), t.rows());

        // The menu's scan item: the legacy scanner, the list cleared; its stop item ends the scan.
        shadowOf(t.discover).clickMenuItem(R.id.menu_scan);
        ShadowBluetoothAdapter radio = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // The callback exists only once the app's scan has started, so the looper runs until one
        // is registered.
        BleTestSupport.until(() -> !radio.getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback callback = radio.getLeScanCallbacks().iterator().next();
        // Other is dropped again for lacking a032; Beta and Gamma carry it with no advertised
        // name, so their device names are listed.
        callback.onLeScan(device(A2, "Other"), -60, record(false, null));
        callback.onLeScan(device("00:11:22:33:44:04", "Beta"), -60, record(true, null));
        callback.onLeScan(device("00:11:22:33:44:05", "Gamma"), -60, record(true, null));
        assertEquals(asList("Beta", "Gamma"), t.rows());
        shadowOf(t.discover).clickMenuItem(R.id.menu_stop);
        assertTrue(radio.getLeScanCallbacks().isEmpty());
    }

    @Test
    public void tappingADeviceConnectsAndAsksForCapabilities() throws Exception {
        t.connect(A1, "Alpha");
        BluetoothGattService uart = t.gatt.getService(uuid("a032"));
        for (String id : new String[]{"a042", "a043"}) {
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                    uart.getCharacteristic(uuid(id)).getDescriptor(uuid("2902")).getValue());
        }
        assertEquals(A1, PreferenceManager.getDefaultSharedPreferences(t.app).getString("LastDeviceAddress", ""));
        assertEquals("Connected to \"Alpha\"", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Alpha [x]"), t.rows());
        assertArrayEquals(QUERY, t.written());

        // One drop: the service connects again unasked. A command sent before the new link is up
        // goes nowhere, and what the new link asks for goes out.
        shadowOf(t.gatt).notifyDisconnection(A1);
        // Sent while the link is down; after the new link is up, the latest write is QUERY, not
        // this command framed.
        t.app.commandsendBytes(bytes(0x0B, 0x0A));
        t.linkUp(t.gatt.getDevice(), true);
        assertArrayEquals(QUERY, t.written());

        // A device without the a032 service: not connected, nothing sent.
        BluetoothDevice other = device(A2, "Other");
        t.scan(result(other, record(true, null)));
        // Position 1: the newly scanned device comes after the Alpha row.
        t.tap(1);
        BluetoothGatt second = t.linkUp(other, false);
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        assertFalse(DiscolorDJ.gattDiscovered);
        assertNull(shadowOf(second).getLatestWrittenBytes());
    }

    @Test
    public void capabilityReplySetsTheButtonsAndAnswers() throws Exception {
        t.connect(A1, "Alpha");
        // One reply split over two notifications, so the app must join the pieces. Its checksum
        // 0x2B = 256 - (0x02 + 0x8B + 0x0A + 0x10 + 0x2E) = 256 - 213.
        t.notify(0x55, 0xAA, 0x02, 0x8B);
        t.notify(0x0A, 0x10, 0x2E, 0x2B);
        // The data bytes 10 2E form on_line_decive, high byte first.
        assertEquals(0x102E, DiscolorDJ.on_line_decive);
        for (int id : new int[]{R.id.sib_fm, R.id.sib_usb, R.id.sib_SD, R.id.sib_light}) {
            assertTrue(t.menu.findViewById(id).isEnabled());
        }
        assertFalse(t.menu.findViewById(R.id.sib_line).isEnabled());
        // The app's answer has command 0C 93 and no data; checksum 0x61 = 256 - (0x0C + 0x93) =
        // 256 - 159.
        assertArrayEquals(bytes(0x55, 0xAA, 0x00, 0x0C, 0x93, 0x61), t.written());

        // Bit 0x10: the light button (or SD, when light is there) becomes the alarm entry; the time goes out.
        t.notify(frame(0x8B, 0x0A, 0x00, 0x10));
        assertTrue(isAlarmEntry(R.id.sib_light));
        // Three data bytes after command 05 01 make 2 + 1 + 2 + 3 + 1 = 9 bytes; only the five
        // leading bytes are compared.
        assertEquals(9, t.written().length);
        assertArrayEquals(bytes(0x55, 0xAA, 0x03, 0x05, 0x01), Arrays.copyOf(t.written(), 5));
        t.notify(frame(0x8B, 0x0A, 0x00, 0x30));
        assertTrue(isAlarmEntry(R.id.sib_SD));

        // A longer reply: the second word and the device type.
        t.notify(frame(0x8B, 0x0A, 0x10, 0x2E, 0x02, 0x05));
        // The first word stays 0x102E, the next two bytes form on_line_decive2, and the device
        // type matches its high byte 0x02 here.
        assertEquals(0x0205, DiscolorDJ.on_line_decive2);
        assertEquals(2, DiscolorDJ.ai_decive_type);

        // A wrong checksum changes nothing and sends nothing.
        t.notify(0x55, 0xAA, 0x02, 0x8B, 0x0A, 0x00, 0x10, 0x00);
        assertEquals(0x102E, DiscolorDJ.on_line_decive);
        assertArrayEquals(bytes(0x55, 0xAA, 0x00, 0x0C, 0x93, 0x61), t.written());
    }

    /**
     * True when the button is enabled and its image was built from the timer drawable.
     */
    private boolean isAlarmEntry(int id) {
        ImageView button = (ImageView) t.menu.findViewById(id);
        return button.isEnabled() && shadowOf(button.getDrawable()).getCreatedFromResId()
                == R.drawable.appgraphicinterfacetimer;
    }

    @Test
    public void deviceRepliesShowSourcesAndSpeech() throws Exception {
        t.connect(A1, "Alpha");
        // Each 8B 01 reply's data decides which source buttons show. This one is also answered
        // with command 0B 02, checksum 0xF3 = 256 - (0x0B + 0x02).
        t.notify(frame(0x8B, 0x01, 0x08, 0x23));
        assertEquals("usb SD fm", shown());
        assertArrayEquals(bytes(0x55, 0xAA, 0x00, 0x0B, 0x02, 0xF3), t.written());
        t.notify(frame(0x8B, 0x01, 0x0B, 0x01));
        assertEquals("usb SD", shown());
        // 8B 02 with zero data brings fm back; 8B 01 with zero data then leaves tf and fm.
        t.notify(frame(0x8B, 0x02, 0x00, 0x00));
        assertEquals("usb SD fm", shown());
        t.notify(frame(0x8B, 0x01, 0x00, 0x00));
        assertEquals("tf fm", shown());

        t.notify(frame(0x8B, 0x06, 0x01));
        assertTrue(t.app.usb_list_en);
        // A reply with command 81 02 clears the flag that 8B 06 01 set.
        t.notify(frame(0x81, 0x02, 0x55));
        assertFalse(t.app.usb_list_en);
        // Data 05 on 8B 06 gets the answer 0A 0D, checksum 0xE9 = 256 - (0x0A + 0x0D) = 256 - 23.
        t.notify(frame(0x8B, 0x06, 0x05));
        assertArrayEquals(bytes(0x55, 0xAA, 0x00, 0x0A, 0x0D, 0xE9), t.written());

        // A0 takes the record type from its first data byte, 03, and starts speech. A1 ends it,
        // and A3 also ends it after a later A0.
        t.notify(frame(0x8C, 0xA0, 0x03, 0x07));
        assertEquals(3, t.app.getRecordType());
        assertTrue(t.app.isDeviceSpeeching());
        t.notify(frame(0x8C, 0xA1));
        assertFalse(t.app.isDeviceSpeeching());
        t.notify(frame(0x8C, 0xA0, 0x01, 0x00));
        t.notify(frame(0x8C, 0xA3));
        assertFalse(t.app.isDeviceSpeeching());

        // The vendor library's send listener frames its command the same way.
        BluetoothApplication.getApplication().sendCmdToBle(bytes(0x0C, 0xA2));
        assertArrayEquals(bytes(0x55, 0xAA, 0x00, 0x0C, 0xA2, 0x52), t.written());
    }

    /**
     * Joins the names of the visible source buttons with spaces, in the fixed order tf, usb, SD,
     * fm, so each check compares one string.
     */
    private String shown() {
        StringBuilder s = new StringBuilder();
        int[] ids = {R.id.sib_tf, R.id.sib_usb, R.id.sib_SD, R.id.sib_fm};
        String[] names = {"tf", "usb", "SD", "fm"};
        for (int i = 0; i < ids.length; i++) {
            if (t.menu.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                s.append(s.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return s.toString();
    }

    @Test
    public void longPressRenamesTheDevice() throws Exception {
        t.connect(A1, "Alpha");
        // An empty name sends nothing; the latest write is still QUERY.
        t.rename(0, "");
        assertArrayEquals(QUERY, t.written());
        t.rename(0, "AB");
        // After command 0B 03, each character goes as two bytes, high byte first: 00 41 and 00 42.
        // Checksum 0x6B = 256 - (0x04 + 0x0B + 0x03 + 0x41 + 0x42) = 256 - 149.
        assertArrayEquals(bytes(0x55, 0xAA, 0x04, 0x0B, 0x03, 0x00, 0x41, 0x00, 0x42, 0x6B), t.written());
        // After a rename left empty, a tap on the row still acts (here it disconnects).
        t.rename(0, "");
        t.tap(0);
        assertEquals(asList("Alpha"), t.rows());
    }

    @Test
    public void savedDeviceReconnectsAndTapOrDropDisconnects() throws Exception {
        BluetoothDevice xy = device(A1, null);
        // The saved device is not bonded; a bonded one without a name is passed over.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device(A2, null)));
        // Addresses and names are stored as JSON arrays, with address A1 beside name XY; commit
        // writes them before the menu opens and reads them.
        PreferenceManager.getDefaultSharedPreferences(t.app).edit().putString("LastDeviceAddress", A1)
                .putString("bleDevicesAddress", "[\"" + A1 + "\"]").putString("blenamelist", "[\"XY\"]").commit();
        t.open();
        assertEquals("Connecting…", ShadowToast.getTextOfLatestToast());
        t.linkUp(xy, true);
        assertTrue(DiscolorDJ.gattDiscovered);
        assertArrayEquals(QUERY, t.written());

        // Tapping the connected device disconnects it and keeps it listed under its saved name.
        t.discover();
        // While connected, the nameless device is listed as Unknown device; once disconnected it
        // shows its saved name XY.
        assertEquals(asList("Unknown device [x]"), t.rows());
        t.tap(0);
        assertEquals(Collections.singletonList("XY"), t.rows());
        assertNull(DiscolorDJ.bleService);
        assertFalse(DiscolorDJ.gattDiscovered);
        assertTrue(shadowOf(t.app).getUnboundServiceConnections().contains(t.app.bleServiceConnection));

        // Tapped again it connects; when the link drops and the service's retry fails, the menu unbinds.
        t.tap(0);
        assertTrue(DiscolorDJ.gattDiscovered);
        shadowOf(t.gatt).notifyDisconnection(A1);
        // After the drop the service opened a new GATT link on its own.
        BluetoothGatt retry = BleTestSupport.lastGatt(xy);
        assertNotSame(t.gatt, retry);
        // A non-zero status with the disconnected state makes that retry fail.
        shadowOf(retry).getGattCallback().onConnectionStateChange(retry, 133, BluetoothProfile.STATE_DISCONNECTED);
        BleTestSupport.idle();
        assertNull(DiscolorDJ.bleService);
        assertFalse(DiscolorDJ.gattDiscovered);
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
    }
}
