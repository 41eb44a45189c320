/*
 * Scans for Bluetooth LE devices, keeps only those whose advertised service UUID field starts with
 * the bytes 0x32 0xA0, and lists them. In the list, a tap connects to a device, a tap on the
 * device already connected disconnects it, and a long press renames it. On API 21 and later the
 * scan runs through BluetoothLeScanner with mLeScanCallback1. Older releases use BleScanner with
 * mLeScanCallback. Both paths filter records through adv_report_parse and add matches to the
 * shared BTDevicesAdapter. A non-null scanner field doubles as the "scan running" flag, and the
 * connection state (last address, gattDiscovered, bleService) is read from and written to the
 * DiscolorDJ application object.
 */
package com.lorvomex.discolordj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvomex.bluetooth.ble.service.BleScanner;
import com.lorvomex.widget.button.SolidImageButton;
import com.ruimatech.SpeakerPro.R;

import java.io.UnsupportedEncodingException;

public class ActivityDiscoverBLE extends ActionBarActivity{
	private BluetoothAdapter bluetoothAdapter;
	private BTDevicesAdapter leDeviceListAdapter;
	public static final String EXTRA_DEVICE_ADDRESS = "ExtraDeviceAddress";
	private static final String TAG = "ActivityDiscoverBLE";
	/**
	 * Intent action that broadcastUpdate sends when the user taps the device that is already
	 * connected and GATT-discovered.
	 */
	public static final String ACTION_BLE_DISCONNECTED = "ACTION_BLE_DISCONNECTED";

	/**
	 * Pre-Lollipop scanner. It is non-null only while a scan started here is running, and it is
	 * cleared by the button toggle, the 1500 ms timer, list taps, the stop menu item and onPause.
	 */
	private BleScanner scanner;

	private DiscolorDJ app;

	private ListView lv_list;

	private SolidImageButton sib_search;

	private TextView find;

	private byte[][] scanRecordtemp;

	/**
	 * Checked before a record is parsed. Both callbacks set it to true while adding a device and
	 * back to false once done.
	 */
	private boolean ble_found = false;

	private static final int REQUEST_ENABLE_BT = 1;

	private AlertDialog renameDialog;

	/**
	 * True while the rename dialog is open. It makes onItemClick ignore taps until the dialog is
	 * dismissed.
	 */
	private boolean name_start = false;
	private final static boolean D = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object holds the connection state and the helpers this screen calls
		// into.
		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);
		if (app.isTablet(this)) {
			setContentView(R.layout.activity_discover_ble_tablet);
		} else {
			setContentView(R.layout.activity_discover_ble);
		}
		Typeface face = Typeface.createFromAsset(getAssets(),
				"POPSTAR_0.TTF");
		TextView title = (TextView)findViewById(R.id.bluetitle);
		title.setTypeface(face);
		find = (TextView)findViewById(R.id.bluefindtext);
		sib_search = (SolidImageButton)findViewById(R.id.sib_dicover);

		find = (TextView)findViewById(R.id.bluefindtext);
		find.setTypeface(face);

		if (android.os.Build.VERSION.SDK_INT >= 21) {
			// This callback exists only on API 21 and later, so it is built only there and stays
			// null on older releases.
			mLeScanCallback1 =  new   ScanCallback(){


				public   void onScanResult( int  callbackType, final ScanResult result){
					super .onScanResult(callbackType, result);
					if (android.os.Build.VERSION.SDK_INT >= 21) {

						String deviceName = result.getDevice().getName();
						byte[] scanBytes = result.getScanRecord().getBytes();
						String scanRecordstr = BytesUtils.BytesToString(scanBytes);

						Log.i("info","name->>" + result.getDevice().getName());


						// Only scan records exactly 62 bytes long are examined. The UUID field is
						// looked up as complete 16-bit, then incomplete 16-bit, then complete
						// 32-bit, and the first one found is used.
						if (scanBytes != null && scanBytes.length == 62 && ble_found == false) {
							byte[] typedata = adv_report_parse((byte) BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE,scanBytes);
							if (typedata == null) {
								typedata = adv_report_parse((byte) BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE,scanBytes);
							}
							if (typedata == null) {
								typedata = adv_report_parse((byte) BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_COMPLETE,scanBytes);
							}

							if (typedata != null) {
								String uuidstr = BytesUtils.BytesToString(typedata);
								Log.i("info",uuidstr);

								// The & 0xff widens each signed byte to 0..255 before comparing,
								// so 0xA0 (-96 as a byte) can match. For example, a field 03 03 32
								// A0 yields typedata {0x32, 0xA0} and passes.
								if ( typedata.length >= 2 && ((typedata[0] & 0xff) == 0x32) && ((typedata[1] & 0xff) == 0xA0) )
								{
									ble_found = true;

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
									{

										// On Android 8.0 and later with no cached name, the name
										// is taken from fixed offsets: length byte at 41, AD type
										// at 42, text from 43. An extlen of 9 gives 8 name bytes
										// (43..50), and nameLength is clamped to the 19 bytes left
										// in the record. A record without a complete-local-name
										// type at offset 42 adds nothing to the list.
										if (deviceName == null) 
										{
											// Read the complete local name field from the raw record
											byte extlen;
											extlen = scanBytes[41];
											// extlen is a signed byte, so declared lengths of 128
											// and above read as negative and are skipped.
											if (extlen > 0) {
												if (scanBytes[42] == BLE_GAP_AD_TYPE_COMPLETE_LOCAL_NAME) {
													int nameLength = Math.min(extlen - 1, scanBytes.length - 43);
													byte[] deviceNamebyte = new byte[nameLength];
													for (int j = 0; j < nameLength; j++) {
														deviceNamebyte[j] = scanBytes[43 + j];
													}
													try {
														deviceName = new String(deviceNamebyte, "utf-8");
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
													Log.i("info","deviceName99999->>" + deviceName );
													leDeviceListAdapter.addDevice( result.getDevice(),false,deviceName);
													leDeviceListAdapter.notifyDataSetChanged();
												}
											}
											ble_found = false;
										}
										else
										{
											leDeviceListAdapter.addDevice( result.getDevice(),false);
											leDeviceListAdapter.notifyDataSetChanged();
											ble_found = false;
										}
									} 
									else 
									{
										leDeviceListAdapter.addDevice( result.getDevice(), false);
										leDeviceListAdapter.notifyDataSetChanged();
										ble_found = false;
									}


									// Runs for every matching record, even when the name path
									// added nothing to the list, and passes null when no name was
									// found.
									app.addDeviceandblename( result.getDevice(), deviceName );
								}
							}
						}
					}


				}


				// A failure is only logged. bluetoothLeScanner stays set until the 1500 ms timer
				// clears it.
				public   void onScanFailed( int  errorCode){
					super .onScanFailed(errorCode);
					Log.i("info", "no->>");
				}
			};
		}


		final View.OnClickListener dicoverListener = new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// On API 21 and later, a non-null bluetoothLeScanner means a scan is running. The
				// same button therefore starts a 1500 ms scan or stops the current one early.
				if (android.os.Build.VERSION.SDK_INT >= 21) {//android5.0以上的蓝牙连接
					if (bluetoothLeScanner == null)
					{
						final BluetoothManager bluetoothManager =
								(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
						bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
						// There is no scanner while the radio is off.
						if (bluetoothLeScanner == null)
							return;
						bluetoothLeScanner.startScan(mLeScanCallback1);
						find.setText(R.string.scanning);
						// When the scan was already stopped by a second press, the field is null
						// here and only the label and button are reset.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								sib_search.setEnabled(true);
								if (bluetoothLeScanner != null) {

									bluetoothLeScanner.stopScan(mLeScanCallback1);
									bluetoothLeScanner = null;
								}
								find.setText(R.string.find_devices);
							}
						}, 1500);
					}
					else
					{
						bluetoothLeScanner.stopScan(mLeScanCallback1);
						bluetoothLeScanner = null;
						find.setText(R.string.find_devices);
						sib_search.setEnabled(true);
					}
				} 
				else 
				{//android5.0以下的蓝牙连接
					// Same toggle for the legacy path. Here the button is disabled while scanning,
					// and the timer or a second press re-enables it.
					if (scanner != null) 
					{
						scanner.stopScanning();
						scanner = null;
						find.setText(R.string.find_devices);
						sib_search.setEnabled(true);
					} 
					else 
					{
						sib_search.setEnabled(false);
						scanner = new BleScanner(bluetoothAdapter,
								mLeScanCallback);
						scanner.startScanning();
						find.setText(R.string.scanning);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								sib_search.setEnabled(true);
								if (scanner != null)
								{
									scanner.stopScanning();
									scanner = null;
								}
								find.setText(R.string.find_devices);
							}
						}, 1500);
					}
				}
			}
		};

		findViewById(R.id.sib_dicover).setOnClickListener(dicoverListener);

		// Use this check to determine whether BLE is supported on the device.  Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
			// BluetoothAdapter through BluetoothManager.
			final BluetoothManager bluetoothManager =
					(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();

			// Checks if Bluetooth is supported on the device.
			if (bluetoothAdapter == null) {
				Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		findViewById(R.id.title_bar_left_menu).setOnClickListener(backListener);

		lv_list = (ListView)findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores taps while the rename dialog is open.
				if (name_start)
					return;
				final BluetoothDevice device = leDeviceListAdapter.getDevice(position);
				Log.i("info","onItemClick");
				if (device == null) return;
				if (scanner != null) {
					scanner.stopScanning();
					scanner = null;
				}
				// A tap counts as a disconnect only when a service exists, the address matches the
				// last connection and GATT discovery finished. The list is then reset to that one
				// device (named from the app cache when known), and automatic reconnection is
				// turned off.
				if (DiscolorDJ.bleService != null)
				{
					if ( device.getAddress().equals(app.getLastConnectAddress()) && DiscolorDJ.gattDiscovered)
					{
						Log.i("info","disable connet");
						broadcastUpdate(ACTION_BLE_DISCONNECTED);
						leDeviceListAdapter.clear();
						String deviceName = app.getDeviceName( bluetoothAdapter.getRemoteDevice(app.lastConnectAddress) );
						if (deviceName != null)
							leDeviceListAdapter.addDevice(bluetoothAdapter.getRemoteDevice(app.lastConnectAddress),false,deviceName);
						else
							leDeviceListAdapter.addDevice(bluetoothAdapter.getRemoteDevice(app.lastConnectAddress),false);
						leDeviceListAdapter.notifyDataSetChanged();
						app.isNeedConnectBack = false;
						return;
					}
				}

				// Any other tap turns automatic reconnection on and asks the application to
				// connect to the tapped address.
				app.isNeedConnectBack = true;
				Toast.makeText(getApplicationContext(), getString(R.string.connecting), Toast.LENGTH_SHORT).show();

				if (device!=null){
					app.connectBack( device.getAddress());
				}
			}
		});

		lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Renaming is offered only when a BLE service exists. Returning false leaves the
				// long press unconsumed.
				if (DiscolorDJ.bleService != null)
				{
					name_start = true;
					BluetoothDevice bd = leDeviceListAdapter.getDevice(position);
					showReameDialog(bd);
				}
				return false;
			}
		});
	}

	/**
	 * Marks every row whose address equals the last connected address as checked. It dereferences
	 * leDeviceListAdapter, so it must only be called after init has created it in onResume.
	 */
	public void onConnectSuccess() {
		for (int i = 0; i < leDeviceListAdapter.getCount(); i++) {
			if (leDeviceListAdapter.getDevice(i).getAddress().equals(app.lastConnectAddress)) {
				leDeviceListAdapter.setDeviceCheck(i, true);
				leDeviceListAdapter.notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * The broadcast carries only the action string, with no extras.
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}


	private void savePreferencesString(String key, String str) {
		// Writes the string into the default shared preferences. commit stores it synchronously
		// before returning.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, str);
		editor.commit();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.discover, menu);
		// The menu reflects only the legacy scanner's state. invalidateOptionsMenu in
		// onOptionsItemSelected rebuilds it after a start or stop.
		if (scanner != null && scanner.isScanning()) {
			menu.findItem(R.id.menu_stop).setVisible(true);
			menu.findItem(R.id.menu_scan).setVisible(false);
			menu.findItem(R.id.menu_refresh).setActionView(
					R.layout.actionbar_indeterminate_progress);
		} else {
			menu.findItem(R.id.menu_stop).setVisible(false);
			menu.findItem(R.id.menu_scan).setVisible(true);
			menu.findItem(R.id.menu_refresh).setActionView(null);
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_scan:
				// Resets the list to the last connected device, shown checked, when its address is
				// a valid Bluetooth address. It then starts a legacy scan that has no timer and
				// runs until stop or onPause.
				leDeviceListAdapter.clear();
				if (BluetoothAdapter.checkBluetoothAddress(app.lastConnectAddress))
					leDeviceListAdapter.addDevice(bluetoothAdapter.getRemoteDevice(app.lastConnectAddress),true);
				if (scanner == null) {
					scanner = new BleScanner(bluetoothAdapter,
							mLeScanCallback);
					scanner.startScanning();
					invalidateOptionsMenu();
				}
				break;
			case R.id.menu_stop:
				if (scanner != null) {
					scanner.stopScanning();
					scanner = null;
					invalidateOptionsMenu();
				}
				break;
		}
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the legacy scanner is stopped here. An API 21 scan ends through its own 1500 ms
		// timer.
		if (scanner != null) {
			scanner.stopScanning();
			scanner = null;
		}
	}

	/**
	 * Non-null while an API 21+ scan started by the button is running.
	 */
	public BluetoothLeScanner bluetoothLeScanner;
	public ScanCallback mLeScanCallback1;

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void init(){
		// Runs on every resume but builds the adapter only once. It seeds the adapter with the
		// last connected device, checked, when that address is valid and GATT discovery has
		// finished.
		if (leDeviceListAdapter == null) {
			leDeviceListAdapter = new BTDevicesAdapter(getBaseContext());
			lv_list.setAdapter(leDeviceListAdapter);

			if (BluetoothAdapter.checkBluetoothAddress(app.lastConnectAddress) && DiscolorDJ.gattDiscovered)
				leDeviceListAdapter.addDevice(bluetoothAdapter.getRemoteDevice(app.lastConnectAddress),true);
		}
	}

	// Device scan callback.
	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// The work is posted to the UI thread because it updates the list adapter.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String scanRecordstr = BytesUtils.BytesToString(scanRecord);
					Log.i("info",scanRecordstr);
					Log.i("info","name->>" + device.getName());
					// Same filter as the API 21 callback, but the list always uses
					// device.getName(), with no parsing of the raw name.
					if (scanRecord != null && scanRecord.length == 62 && ble_found == false) {
						byte[] typedata = adv_report_parse((byte) BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE,scanRecord);
						if (typedata == null) {
							typedata = adv_report_parse((byte) BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE,scanRecord);
						}
						if (typedata == null) {
							typedata = adv_report_parse((byte) BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_COMPLETE,scanRecord);
						}

						if (typedata != null) {
							String uuidstr = BytesUtils.BytesToString(typedata);
							Log.i("info",uuidstr);

							if ( typedata.length >= 2 && ((typedata[0] & 0xff)  ==  0x32) && ((typedata[1] & 0xff)  ==  0xA0) )
							{
								ble_found = true;
								Log.i("info","name->>" + device.getName());
								leDeviceListAdapter.addDevice( device, false );
								leDeviceListAdapter.notifyDataSetChanged();
								ble_found = false;
							}
						}
					}

				}
			});
		}
	};

	/**
	 * Bluetooth GAP advertising data type codes, compared against the type byte of each
	 * advertising field.
	 */
	public static final int BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE = 3; 
	public static final int BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE = 2; 
	public static final int BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_COMPLETE = 5; 
	public static final int BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_MORE_AVAILABLE = 4;
	public static final int BLE_GAP_AD_TYPE_COMPLETE_LOCAL_NAME = 9;

	/**
	 * Walks length-type-value fields: a length byte L, then a type byte, then L-1 data bytes. It
	 * returns a copy of the first field whose type matches, or null on a zero length byte or at
	 * the end of the data. For example, in 02 01 06 03 03 32 A0 with type 3, the first field (type
	 * 1) is skipped by moving index to 0+2+1=3, and the next field matches and returns {32, A0}.
	 */
	private byte[] adv_report_parse(byte type, byte[] adv_data) {
		int index = 0;
		int field_length;
		byte field_type;

		int data_length = adv_data.length;

		while (index + 1 < data_length) {
			field_length = adv_data[index] & 0xff;
			if (field_length == 0) {
				break;
			}
			field_type = adv_data[index+1];

			if(field_type == type) {
				byte[] tmpbyte = new byte[field_length -1];
				for (int i=0; i<field_length-1; i++){
					// Bytes beyond the array end stay 0, so a truncated field returns a
					// zero-padded array of the declared size.
					if (i<field_length-1 && (index+2+i)<adv_data.length)
						tmpbyte[i] = adv_data[index+2+i];
				}
				return tmpbyte;
			}
			else  {
				index = index + field_length + 1;
			}
		}
		return null;
	}

	/**
	 * The rename dialog sends the new name to the connected device as one command message. OK with
	 * empty text sends nothing.
	 */
	private void showReameDialog(final BluetoothDevice device) {
		final EditText rename = new EditText(this);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.rename).setView(rename).
		setPositiveButton(com.jieli.component.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String s = rename.getText().toString();
				if (s.length() > 0) {
					renameDialog.dismiss();
					byte command_hi;
					byte command_lo;
					// SmartBTCommand splits the command code into the two header bytes.
					command_hi = (byte) SmartBTCommand.COMMAND_HI(0xb03);
					command_lo = (byte) SmartBTCommand.COMMAND_LO(0xb03);

					byte[] messageBytes = new byte[s.length() * 2];

					try {
						// UTF-16BE gives two bytes per character. For example, "Hi" becomes 00 48
						// 00 69, so message is [hi, lo, 00, 48, 00, 69], 6 bytes in all.
						messageBytes = s.getBytes("UTF-16BE");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					byte[] message = new byte[2 + messageBytes.length];

					message[0] = command_hi;

					message[1] = command_lo;

					for (int i = 2; i < 2 + s.length() * 2; i++) {
						message[i] = messageBytes[i - 2];
					}

					// Cleared before sending, so list taps work again at once.
					name_start = false;
					app.commandsendBytes(message);
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				name_start = false;
				renameDialog.dismiss();
			}
		});
		// The dialog is kept in a field so the button handlers can dismiss it.
		renameDialog = dialogBuilder.show();
		// However the dialog closes (OK with or without a name, cancel, back, outside), taps on
		// the list work again.
		renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				name_start = false;
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
