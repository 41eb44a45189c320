/*
 * Robolectric tests of the SDK link as DiscolorDJ starts it, run under SdkDevice.App so the
 * phone's A2DP and hands-free proxies are Profile lists the tests can read. The first test
 * broadcasts empty licence replies on the main menu's BLE characteristic and follows bonding, UUID
 * fetching and profile connection for the last connected device. The second connects a speaker
 * through SdkDevice.accept and feeds packets on the notify characteristic, checking the time
 * reply, voice callbacks, device state toasts and reconnection after a drop. The third cancels an
 * attempt that has just started. Callbacks append to events in the order they fire.
 */
package com.jieli.ai_commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.ParcelUuid;

import com.jieli.ai_commonlib.callbacks.BtConnectStatusCallback;
import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.ai_commonlib.communicaion.VoiceInteractionCallback;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.discolordj.AppStart;
import com.lorvomex.discolordj.DiscolorDJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The SDK as DiscolorDJ starts it (jobs 1 and 3 of issue 4), on a phone with A2DP and hands-free.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkDevice.App.class)
public class SdkLinkTest {
    /**
     * These are the standard Bluetooth UUIDs for the A2DP audio sink and the hands-free profile.
     */
    private static final ParcelUuid A2DP = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    private static final ParcelUuid HFP = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    /**
     * JUnit makes a new instance for each test, so events starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    private static void broadcast(Intent intent) {
        // The broadcast is sent through BluetoothApplication and delivered when the main looper is
        // idled.
        BluetoothApplication.getApplication().sendBroadcast(intent);
        SdkDevice.idle();
    }

    /** The main menu's BLE link (a042) brings the device's empty licence reply, checksum E1. */
    private static void emptyLicence(String lastDevice, int checksum) {
        // The reply acts on lastConnectAddress, so the address is set before the packet is
        // broadcast.
        DiscolorDJ.getApplication().lastConnectAddress = lastDevice;
        broadcast(new Intent(BleService.ACTION_DATA_AVAILABLE)
                .putExtra(BleService.EXTRA_CHARACTERISTIC_UUID, "0000a042-0000-1000-8000-00805f9b34fb")
                .putExtra(BleService.EXTRA_DATA, new byte[]{0x55, (byte) 0xAA, 0x00, (byte) 0x8C, (byte) 0x93, (byte) checksum}));
    }

    @Test
    public void emptyLicencePairsAndConnectsTheLastDevicesProfiles() throws Exception {
        AppStart.launch();
        BluetoothDevice unpaired = SdkDevice.device("00:11:22:33:44:01", "Unpaired");
        shadowOf(unpaired).setCreatedBond(true);
        // setCreatedBond lets the app's bond request succeed. Still, the reply with 0xE0 leaves
        // the device unbonded, and only 0xE1 bonds it, without fetching UUIDs yet.
        emptyLicence(unpaired.getAddress(), 0xE0);
        assertEquals(BluetoothDevice.BOND_NONE, unpaired.getBondState());
        emptyLicence(unpaired.getAddress(), 0xE1);
        assertEquals(BluetoothDevice.BOND_BONDED, unpaired.getBondState());
        assertEquals(0, shadowOf(unpaired).getFetchUuidsWithSdpCount());
        // Bonded without UUIDs: they are fetched, and a profile is connected when they arrive.
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, unpaired)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertEquals(1, shadowOf(unpaired).getFetchUuidsWithSdpCount());
        assertTrue(SdkDevice.App.hfp.devices.isEmpty());
        shadowOf(unpaired).setUuids(new ParcelUuid[]{A2DP, HFP});
        broadcast(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, unpaired)
                .putExtra(BluetoothDevice.EXTRA_UUID, new ParcelUuid[]{A2DP, HFP}));
        // Only the hands-free list gains the device here. The A2DP list is checked later to hold
        // only the paired device.
        assertEquals(Collections.singletonList(unpaired), SdkDevice.App.hfp.devices);

        BluetoothDevice paired = SdkDevice.device("00:11:22:33:44:02", "Paired");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(paired).setUuids(new ParcelUuid[]{A2DP, HFP});
        emptyLicence(paired.getAddress(), 0xE1);
        assertEquals(Arrays.asList(unpaired, paired), SdkDevice.App.hfp.devices);
        assertEquals(Collections.singletonList(paired), SdkDevice.App.a2dp.devices);
        // aiMusic stays false after these replies.
        assertFalse(DiscolorDJ.getApplication().aiMusic);
    }

    @Test
    public void deviceCommandsVoiceOnlineStatesAndADrop() {
        AppStart.bluetoothPhone();
        BluetoothApplication app = BluetoothApplication.getApplication();
        BluetoothDevice speaker = SdkDevice.device("00:11:22:33:44:03", "JL Speaker");
        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(speaker).setUuids(new ParcelUuid[]{A2DP});
        app.connectToBleDevice(speaker);
        BluetoothGatt gatt = SdkDevice.accept(speaker);
        assertTrue(app.isDeviceConnected());

        // The packet 1, 0xA5 connects the bonded speaker on the A2DP proxy.
        SdkDevice.send(gatt, 1, 0xA5);
        assertEquals(Collections.singletonList(speaker), SdkDevice.App.a2dp.devices);
        SdkDevice.send(gatt, 1, 0x84);
        // After 0x84 the app's latest write starts with 0x84 and then the current year in two
        // bytes: year >> 8 gives the high byte and the byte cast keeps the low one.
        byte[] time = shadowOf(gatt).getLatestWrittenBytes();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(Arrays.asList((byte) 0x84, (byte) (year >> 8), (byte) year),
                Arrays.asList(time[0], time[1], time[2]));

        VoiceInteractionCallback voice = new VoiceInteractionCallback() {
            public void onStartInput(byte way) {
                events.add("start " + way);
            }

            public void onEndInput() {
                events.add("end");
            }

            public void onCancelInput() {
                events.add("cancel");
            }

            public void onExitChatMode() {
                events.add("exit");
            }

            public void onSpeexDataReceive(byte[] data) {
                events.add("data " + Arrays.toString(data));
            }
        };
        AiRcspManager.getInstance().registerVoiceInteractionCallback(voice);
        try {
            // These five packets are expected to map, in order, to start with way 2, speex data
            // [7, 8], end, cancel and exit.
            SdkDevice.send(gatt, 1, 0xA0, 2);
            SdkDevice.send(gatt, 2, 7, 8);
            SdkDevice.send(gatt, 1, 0xA1);
            SdkDevice.send(gatt, 1, 0xA3);
            SdkDevice.send(gatt, 1, 0xA7);
        } finally {
            // The callback is removed in finally, so a failing send does not leave it registered
            // on the AiRcspManager singleton.
            AiRcspManager.getInstance().unregisterVoiceInteractionCallback(voice);
        }
        assertEquals(Arrays.asList("start 2", "data [7, 8]", "end", "cancel", "exit"), events);

        // Each state packet gives a toast naming the device and whether it came on or went off
        // line. The value 5 gets the unknown-device text.
        SdkDevice.send(gatt, 3, 0, 1);
        assertEquals("设备状态变化：TFCard0上线", SdkDevice.toast());
        SdkDevice.send(gatt, 3, 2, 0);
        assertEquals("设备状态变化：USB 0下线", SdkDevice.toast());
        SdkDevice.send(gatt, 3, 5, 1);
        assertEquals("设备状态变化：未知设备上线", SdkDevice.toast());

        // Cancelling when no attempt is running leaves the link up.
        app.cancelConnecting();
        assertTrue(app.isDeviceConnected());
        // The cached device drops: it is connected again.
        shadowOf(gatt).notifyDisconnection(speaker.getAddress());
        assertFalse(app.isDeviceConnected());
        // The drop makes the app open a second GATT to the cached device, which accept then
        // completes.
        assertEquals(2, shadowOf(speaker).getBluetoothGatts().size());
        SdkDevice.accept(speaker);
        assertTrue(app.isDeviceConnected());
        // The app's own disconnect stays: nothing connects again.
        app.disconnectBluetooth();
        SdkDevice.idle();
        assertFalse(app.isDeviceConnected());
        // After the app's own disconnect, the speaker still has only two GATTs, so no reconnect
        // was tried.
        assertEquals(2, shadowOf(speaker).getBluetoothGatts().size());
    }

    @Test
    public void cancelDuringAnAttemptReportsACancel() {
        AppStart.bluetoothPhone();
        BluetoothApplication app = BluetoothApplication.getApplication();
        app.registerBtConnectStatusCallbacks(new BtConnectStatusCallback() {
            public void onStarted(BluetoothDevice device) {
                events.add("started");
            }

            public void onSuccessed(BluetoothDevice device) {
                events.add("connected");
            }

            public void onFailed(BluetoothDevice device) {
                events.add("failed");
            }

            public void onConnectingTimes(int connectTimes) {
            }

            public void onCancel(BluetoothDevice device) {
                events.add("cancel " + device.getAddress());
            }
        });
        BluetoothDevice speaker = SdkDevice.device("00:11:22:33:44:04", "JL Speaker");
        // Cancelling right after the attempt starts reports started and then cancel with the
        // address. It also closes the GATT and leaves the SDK no longer connecting to the device.
        app.connectToBleDevice(speaker);
        app.cancelConnecting();
        SdkDevice.idle();
        assertEquals(Arrays.asList("started", "cancel 00:11:22:33:44:04"), events);
        assertTrue(shadowOf(SdkDevice.gatt(speaker)).isClosed());
        assertFalse(app.getJl_bluetoothRcsp().isConnectingDevice(speaker));
    }
}
