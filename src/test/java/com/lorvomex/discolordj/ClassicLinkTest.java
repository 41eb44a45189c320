package com.lorvomex.discolordj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvomex.bluetooth.spp.SPPConnectorService;
import com.ruimatech.SpeakerPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/** Issue 3, job 9: phones below API 18 pick a bonded device and talk to it over RFCOMM (SPP). */
@RunWith(RobolectricTestRunner.class)
public class ClassicLinkTest {

    private final List<String> messages = new ArrayList<>();

    /** Runs the main looper until the handler has seen count messages (the link runs threads). */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && messages.size() < count; i++) {
            Thread.sleep(10);
            BleTestSupport.idle();
        }
    }

    @Test
    public void pairedListReturnsTheTapAndSppLinkReportsReadsWritesAndStops() throws Exception {
        AppStart.bluetoothPhone();
        BleTestSupport.unlink();
        DiscolorDJ app = (DiscolorDJ) RuntimeEnvironment.getApplication();
        BluetoothDevice speaker = BleTestSupport.device("00:11:22:33:44:55", "MP-POWER");
        BluetoothDevice last = BleTestSupport.device("00:11:22:33:44:66", "RDA");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                new LinkedHashSet<>(Arrays.asList(speaker, last)));
        app.setLastConnectAddress(last.getAddress());
        Activity list = Robolectric.buildActivity(ActivityPairedList.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        assertEquals(2, rows.getCount());
        String[] names = {"RDA", "MP-POWER"};
        for (int i = 0; i < 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.list_item_text)).getText());
            Object check = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
            assertEquals(i == 0, check != null);
        }
        rows.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        String address = shadowOf(list).getResultIntent().getStringExtra("ExtraDeviceAddress");
        assertEquals(speaker.getAddress(), address);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Handler menu = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + ":" + (msg.what == 4 ? BytesUtils.BytesToString((byte[]) msg.obj) : msg.arg1));
            }
        };
        SPPConnectorService spp = DiscolorDJ.mSPPControlService = new SPPConnectorService(app, menu);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        app.connectSPP(device);
        await(2);
        assertEquals(Arrays.asList("1:2", "1:3"), messages);
        socket.getInputStreamFeeder().write(new byte[] {0x55, (byte) 0xAA, 0, (byte) 0x8B, 0x0A, 0x6B});
        await(3);
        assertEquals("4:55 AA 00 8B 0A 6B", messages.get(2));
        app.commandsendBytes(new byte[] {0x0B, 0x0A});
        byte[] frame = new byte[6];
        InputStream sent = socket.getOutputStreamSink();
        assertEquals(6, sent.read(frame));
        assertEquals("55 AA 00 0B 0A EB", BytesUtils.BytesToString(frame));
        spp.stop();
        await(4);
        assertEquals("1:0", messages.get(3));
        assertEquals(0, spp.getState());
        socket.getInputStreamFeeder().close();
        DiscolorDJ.mSPPControlService = null;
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
        rows.performItemClick(null, 3, 3);
        assertFalse(list.isFinishing());
    }
}
