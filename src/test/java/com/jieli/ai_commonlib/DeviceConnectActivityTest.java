/*
 * Robolectric tests of the library's device connect screen on a phone prepared by
 * AppStart.bluetoothPhone. A test opens the screen with open, which stores it in the field screen
 * that every other helper reads. It then scans with fake LE results, picks a device in the
 * choose_device dialog and follows the tip text as the connection succeeds, fails, or is
 * abandoned. Connection outcomes come from calling the GATT callback the SDK registered, through
 * SdkDevice.
 */
package com.jieli.ai_commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.lorvomex.discolordj.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {
    private DeviceConnectActivity screen;

    private DeviceConnectActivity open() {
        AppStart.bluetoothPhone();
        return screen = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
    }

    /** Presses the screen's button; the devices given advertise during the 6 s scan. */
    private void scan(BluetoothDevice... found) {
        screen.findViewById(R.id.btn_connect_state).performClick();
        // Every callback registered with the shadow scanner gets each device once at signal
        // strength -50. The 6 second scan is then run out on the main looper.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            for (BluetoothDevice device : found) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    }

    private View chooseDialog() {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("choose_device");
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Clicks the view showing {@code text} in the choose dialog. */
    private void click(String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so the exact text is
        // compared before clicking.
        chooseDialog().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        SdkDevice.idle();
    }

    private String tip() {
        return ((TextView) screen.findViewById(R.id.tv_connect_tip)).getText().toString();
    }

    @Test
    public void chosenDeviceIsConnectedCachedAndTheScreenCloses() {
        open();
        BluetoothDevice speaker = SdkDevice.device("00:11:22:33:44:01", "JL Speaker");
        scan(speaker, SdkDevice.device("00:11:22:33:44:02", null));
        // The device advertised with a null name is left out of the dialog's list, leaving one
        // row.
        assertEquals(1, ((RecyclerView) chooseDialog().findViewById(R.id.device_rc)).getAdapter().getItemCount());
        click("JL Speaker");
        click(screen.getString(R.string.bt_connect));
        assertEquals(screen.getString(R.string.bt_connecting), tip());

        SdkDevice.written.clear();
        SdkDevice.accept(speaker);
        // The list is cleared first, so it holds only the first bytes written after the link is
        // accepted, in the order the SDK sent them.
        assertEquals(Arrays.asList(0x80, 0x85, 0xA5), SdkDevice.written);
        assertEquals(speaker.getAddress(), BluetoothApplication.getApplication().getCacheDeviceAddress());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failuresRetriesEmptySearchNoSelectionAndBack() {
        open();
        BluetoothDevice first = SdkDevice.device("00:11:22:33:44:01", "First");
        BluetoothDevice second = SdkDevice.device("00:11:22:33:44:02", "Second");
        scan(first, second);
        click("Second");
        click(screen.getString(R.string.bt_connect));
        // Each failure, status 133 with STATE_DISCONNECTED, makes the SDK open a new GATT. After
        // the fourth failure there are still four GATTs and the tip reports failure instead of a
        // fifth attempt.
        for (int attempt = 1; attempt <= 4; attempt++) {
            assertEquals(attempt, shadowOf(second).getBluetoothGatts().size());
            assertEquals(screen.getString(R.string.bt_connecting), tip());
            shadowOf(SdkDevice.gatt(second)).getGattCallback()
                    .onConnectionStateChange(SdkDevice.gatt(second), 133, BluetoothProfile.STATE_DISCONNECTED);
        }
        assertEquals(4, shadowOf(second).getBluetoothGatts().size());
        assertEquals(screen.getString(R.string.bt_connect_failed), tip());

        // Searching again finds only the first device: the second row chosen before is gone.
        scan(first);
        click(screen.getString(R.string.bt_connect));
        // Pressing connect with no row selected gives the select-device toast.
        assertEquals(screen.getString(R.string.bt_select_device), SdkDevice.toast());
        click(screen.getString(R.string.bt_cancle));

        // A scan that finds nothing changes both the tip and the button label.
        scan();
        assertEquals(screen.getString(R.string.bt_search_null), tip());
        assertEquals(screen.getString(R.string.bt_search_again),
                ((Button) screen.findViewById(R.id.btn_connect_state)).getText().toString());

        // The first back press only toasts. The second is expected to exit the process.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.bt_not_connect_device) + "," + screen.getString(R.string.double_tap_to_exit),
                SdkDevice.toast());
        // With trapExit in place, the exit surfaces as a SecurityException with the message exit
        // 0. The finally removes the security manager so it does not outlive this test.
        AppStart.trapExit(() -> { });
        try {
            screen.onBackPressed();
            fail("a second back exits");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
