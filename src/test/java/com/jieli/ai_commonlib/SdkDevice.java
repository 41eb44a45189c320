package com.jieli.ai_commonlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.lorvomex.discolordj.DiscolorDJ;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: the speaker on the SDK's GATT link (service ae00, write ae01, notify ae02), and
 * the phone's A2DP and hands-free proxies, which {@link App} puts in place before the SDK starts,
 * and screen helpers.
 */
public class SdkDevice {
    static final String ADDRESS = "00:11:22:33:44:55";

    /** First bytes of what the SDK wrote to ae01, in order, on the links made by {@link #accept}. */
    static final List<Integer> written = new ArrayList<>();

    /** DiscolorDJ on a phone whose A2DP and hands-free proxies are {@link Profile}s. */
    public static class App extends DiscolorDJ {
        static Profile a2dp;
        static Profile hfp;

        @Override
        public void onCreate() {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp = new Profile());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, hfp = new Profile());
            super.onCreate();
        }
    }

    /** A profile proxy whose hidden connect/disconnect connect the device at once. */
    public static class Profile implements BluetoothProfile {
        final List<BluetoothDevice> devices = new ArrayList<>();

        public boolean connect(BluetoothDevice device) {
            return devices.add(device);
        }

        public boolean disconnect(BluetoothDevice device) {
            return devices.remove(device);
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return devices;
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return devices;
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return devices.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        // Hidden members of the interface in android-all.
        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        public void onServiceConnected(IBinder service) {
        }

        public void onServiceDisconnected() {
        }
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The latest GATT connection the phone made to the device. */
    static BluetoothGatt gatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The device takes the SDK's latest GATT connection and offers the ae00 service. */
    static BluetoothGatt accept(BluetoothDevice device) {
        BluetoothGatt gatt = gatt(device);
        BluetoothGattService service = new BluetoothGattService(JL_BluetoothRcsp.SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(JL_BluetoothRcsp.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(JL_BluetoothRcsp.NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        shadowOf(gatt).addDiscoverableService(service);
        final BluetoothGattCallback sdk = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                sdk.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdk.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue()[0] & 0xff);
                sdk.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                sdk.onCharacteristicChanged(g, c, value);
            }
        });
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        return gatt;
    }

    /** Connects the app's SDK to the speaker at ADDRESS the way BluetoothApplication does, then idles. */
    static BluetoothGatt connect() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothApplication.getApplication().connectToBleDevice(device);
        return accept(device);
    }

    /** A notification on ae02: one packet from the device. */
    static void send(BluetoothGatt gatt, int... packet) {
        byte[] bytes = new byte[packet.length];
        for (int i = 0; i < packet.length; i++) {
            bytes[i] = (byte) packet[i];
        }
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                gatt.getService(JL_BluetoothRcsp.SERVICE).getCharacteristic(JL_BluetoothRcsp.NOTIFY), bytes);
        idle();
    }

    static JL_BluetoothRcsp rcsp() {
        return BluetoothApplication.getApplication().getJl_bluetoothRcsp();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view, runs what it posted and lays its window out again. */
    static void tap(View view) {
        view.performClick();
        layout(view);
    }

    /** Runs what is posted and lays the view's window out again, as the next frame does. */
    static void layout(View view) {
        idle();
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Opens the activity the given one started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> intentClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
