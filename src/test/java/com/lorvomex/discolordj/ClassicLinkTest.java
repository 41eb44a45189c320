/*
 * Drives the classic Bluetooth path on a phone reported as API 17: the main menu's connect button
 * opens the paired-device list, a tapped row returns to the menu, and the menu's onActivityResult
 * starts the SPP link. The test then reads the query the app writes on the RFCOMM socket, feeds a
 * reply, checks that the mode buttons follow it, and stops the service. The other two tests check
 * that API 18 selects BLE and that the paired list copes with a short saved address and an
 * out-of-range tap. The first two tests set Build.VERSION.SDK_INT by reflection and restore it in
 * finally, because that static field is shared with every later test in the JVM.
 */
package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ruimatech.SpeakerPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.UUID;

/** Phones below API 18 pick a bonded device and talk to it over RFCOMM (SPP). */
@RunWith(RobolectricTestRunner.class)
public class ClassicLinkTest {

    @Test
    public void pairedListTapConnectsOverSppAndTheCapabilityReplySetsTheButtons() throws Exception {
        // The real level is saved so that finally can put it back; if it stayed at 17, tests run
        // afterwards would behave differently.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            // Link state and the SPP service are static and outlive a test, so both are reset
            // before launching.
            BleTestSupport.unlink();
            DiscolorDJ.mSPPControlService = null;
            DiscolorDJ app = (DiscolorDJ) RuntimeEnvironment.getApplication();
            BluetoothDevice speaker = BleTestSupport.device("00:11:22:33:44:55", "MP-POWER");
            BluetoothDevice last = BleTestSupport.device("00:11:22:33:44:66", "RDA");
            // The set yields MP-POWER first, yet the rows below put RDA at index 0 with the check
            // icon. RDA is the address saved as last connected.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                    new LinkedHashSet<>(Arrays.asList(speaker, last)));
            ActivityMainmenu1 menu = (ActivityMainmenu1) AppStart.launch();
            app.setLastConnectAddress(last.getAddress());
            menu.findViewById(R.id.sib_bt).performClick();
            // The connect button starts the paired list for a result, and its request code is
            // handed back to onActivityResult below.
            ShadowActivity.IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
            Activity list = Robolectric.buildActivity(ActivityPairedList.class, asked.intent).setup().get();
            ListView rows = (ListView) list.findViewById(R.id.lv_list);
            assertEquals(2, rows.getCount());
            String[] names = {"RDA", "MP-POWER"};
            for (int i = 0; i < 2; i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                assertEquals(names[i], ((TextView) row.findViewById(R.id.list_item_text)).getText());
                Object check = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
                // Only the last-connected row shows a check drawable: true for i == 0 and false
                // for i == 1.
                assertEquals(i == 0, check != null);
            }
            // Position 1 is MP-POWER after the reordering; the list finishes with RESULT_OK, and
            // its result intent is passed to the menu below.
            rows.performItemClick(null, 1, 1);
            assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

            // The test reads what the app writes and feeds the app's input through this socket's
            // shadow streams.
            ShadowBluetoothSocket socket = shadowOf(speaker.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
            // As Android delivers it (ShadowActivity.receiveResult needs API 28 or above).
            menu.onActivityResult(asked.requestCode, Activity.RESULT_OK, shadowOf(list).getResultIntent());
            // The connection completes asynchronously, so the test polls rather than asserting at
            // once.
            BleTestSupport.until(() -> app.isConnected);
            assertEquals(app.getString(R.string.connected_to) + " \"MP-POWER\"", ShadowToast.getTextOfLatestToast());
            // The saved last address is now the speaker's and no longer RDA's.
            assertEquals(speaker.getAddress(), PreferenceManager.getDefaultSharedPreferences(app)
                    .getString(app.getLastAddrKey(), null));
            // The first six bytes written after connecting must equal this query frame exactly.
            byte[] query = new byte[6];
            assertEquals(6, socket.getOutputStreamSink().read(query));
            assertEquals("55 AA 00 0B 0A EB", BytesUtils.BytesToString(query));

            View usb = menu.findViewById(R.id.sib_usb);
            assertTrue(usb.isEnabled());
            // The 0x13 byte of this reply ends up in on_line_decive, and the USB button turns
            // disabled while FM stays enabled.
            socket.getInputStreamFeeder().write(BleTestSupport.bytes(0x55, 0xAA, 2, 0x8B, 0x0A, 0, 0x13, 0x56));
            BleTestSupport.until(() -> !usb.isEnabled());
            assertEquals(0x13, DiscolorDJ.on_line_decive);
            assertTrue(menu.findViewById(R.id.sib_fm).isEnabled());

            // Stopping the service drops the link, and the latest toast becomes the not-connected
            // text.
            DiscolorDJ.mSPPControlService.stop();
            BleTestSupport.until(() -> !app.isConnected);
            assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
            // Closing the feeder ends the socket's input stream.
            socket.getInputStreamFeeder().close();
        } finally {
            // The static service is cleared even when an assertion fails, so the next test starts
            // without a link.
            DiscolorDJ.mSPPControlService = null;
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** From API 18 a phone with Bluetooth LE has no SPP service, so its frames must take BLE. */
    @Test
    public void apiEighteenPhoneWithBluetoothLeStartsOnTheBleLink() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            DiscolorDJ.mSPPControlService = null;
            // At API 18 the launched menu stays open, and the application reports BLE as its link.
            assertFalse(AppStart.launch().isFinishing());
            assertTrue(((DiscolorDJ) RuntimeEnvironment.getApplication()).isBLE());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pairedListSkipsAMalformedLastAddressAndATapPastTheEnd() {
        AppStart.bluetoothPhone();
        BluetoothDevice speaker = BleTestSupport.device("00:11:22:33:44:55", "MP-POWER");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(speaker));
        ((DiscolorDJ) RuntimeEnvironment.getApplication()).setLastConnectAddress("00:11:22");
        Activity list = Robolectric.buildActivity(ActivityPairedList.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        assertEquals(1, rows.getCount());
        assertNull(((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.icon)).getDrawable());
        // Position 3 is past the single row; the tap is ignored, and the list stays open.
        rows.performItemClick(null, 3, 3);
        assertFalse(list.isFinishing());
    }
}
