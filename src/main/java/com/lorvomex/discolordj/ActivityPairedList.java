/*
 * Lists Bluetooth devices for the user to pick from: the last connected address, if valid, goes in
 * first with the flag true, then each bonded device whose address differs from it with the flag
 * false. Tapping a row puts that device's address in the result under EXTRA_DEVICE_ADDRESS with
 * RESULT_OK and closes the screen, so the caller reads the choice from the returned intent.
 */
package com.lorvomex.discolordj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ruimatech.SpeakerPro.R;

import java.util.Set;

public class ActivityPairedList extends ActionBarActivity {
    // Debugging
    private static final String TAG = "PairedListActivity";
    private static final boolean D = false;

    public static final String EXTRA_DEVICE_ADDRESS = "ExtraDeviceAddress";
    private ListView lv;

    private BluetoothAdapter mBtAdapter;
    private BTDevicesAdapter deviceListAdapter;
    private String address;
    private DiscolorDJ app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paired_list);

        app = (DiscolorDJ) getApplicationContext();
        app.addActivity(this);

        lv = (ListView) findViewById(R.id.lv_list);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        address = app.getLastConnectAddress();
        if (deviceListAdapter == null) {
            deviceListAdapter = new BTDevicesAdapter(getBaseContext());
            lv.setAdapter(deviceListAdapter);
            // checkBluetoothAddress rejects a null or malformed address, so with no earlier
            // connection the list starts straight with the bonded devices.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                deviceListAdapter.addDevice(mBtAdapter.getRemoteDevice(address), true);
            }
        }

        // Set the click listener for list item

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                BluetoothDevice item = deviceListAdapter.getDevice(position);
                // If the adapter gives no device for the row, the tap is ignored and the screen
                // stays open with no result set.
                if (item != null) {
                    Intent i = new Intent();
                    i.putExtra(EXTRA_DEVICE_ADDRESS, item.getAddress());
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Skipping the saved address keeps the last connected device from being listed
                // twice; when address is null, equals is false for every device and all bonded
                // ones are added.
                if (!device.getAddress().equals(address))
                    deviceListAdapter.addDevice(device, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
