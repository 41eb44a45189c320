/*
 * Holds the shared Bluetooth state and settings for a connected device as the application
 * singleton, and frames commands for it. Callers pass a payload to commandsendBytes, which wraps
 * it in a 0x55 0xAA header, a length byte and a checksum. isBLE then picks either the SPP service
 * or the bound BleService to carry the frame, and checkBytes validates frames in the same format.
 * connectBack acts only while isNeedConnectBack is set, reconnecting by SPP below API 18 or by
 * binding BleService, whose connection callback connects to the address left in connectingAddress.
 * Paired BLE addresses and names, alarm settings and channel values are kept as JSON in default
 * SharedPreferences by loadParameters and saveParameters.
 */
package com.lorvomex.discolordj;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.howfun.music.MusicService;
import com.howfun.music.control.IMusicService;
import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.component.ActivityManager;
import com.jieli.component.utils.ToastUtil;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleScanner;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;
import com.lorvomex.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DiscolorDJ extends BluetoothApplication {

    /**
     * Address of the last connected device; connectBack compares it with the saved address and
     * looks for it among bonded devices.
     */
    public String lastConnectAddress = "";
    public static final String BLE__CONNECTED = "BLE_DCONNECTED";
    public static final String BLE__DISCONNECTED = "BLE_DISCONNECTED";
    private static final String TAG = "DiscolorDJ";
    private static final boolean D = true;

    /**
     * Static, so every component sees the one music service handle; the instance getter and setter
     * read and write this same field.
     */
    public static IMusicService mService = null;
    /**
     * Set by bleServiceConnection when BleService binds, and cleared on disconnect or before a
     * rebind in connectBack; the BLE send and read paths do nothing while it is null.
     */
    public static BleService bleService = null;
    /**
     * One shared sensor object carries both outgoing data (setData, then updateSensor) and reads
     * (readSensor).
     */
    public static TiUartSensor UartSensor = new TiUartSensor();
    /**
     * Gates BLE writes and reads, and decides in connectBack whether a rebind is needed; this
     * class only reads it.
     */
    public static boolean gattDiscovered = false;

    /**
     * Handoff between connectBack and onServiceConnected: it must be set before bindService,
     * because the connection callback connects to whatever address it holds.
     */
    public static String connectingAddress = null;
    public static final String BT_BLE_NAME1 = "Home Light";
    /**
     * MP-POWER and RDA are matched as substrings of bonded device names in connectBack when no
     * bonded address equals lastConnectAddress.
     */
    public static final String BT_SPP_NAME1 = "MP-POWER";
    public static final String BT_SPP_NAME2 = "RDA";
    public static final String BT_BLE_NAME2 = "BLE#0x";

    public static SPPConnectorService mSPPControlService = null;
    public BluetoothAdapter.LeScanCallback mLeScanCallback;
    public ScanCallback mLeScanCallback1;

    public HashMap<String, String> btNameList;

    public static int ai_decive_type = 0;
    public static int ai_resource_company = 0;
    /**
     * These defaults apply only until onCreate reads the stored values from PreferencesUtil.
     */
    public static int on_line_decive = 255;
    public static int on_line_decive2 = 0;
    private String DeviceName;

    public Bundle webViewState;

    /**
     * Null until loadParameters runs, which fills them with defaults when nothing is stored: 16
     * zeros, 10 "12:00" strings and 10 false flags.
     */
    public ArrayList<Integer> channle_fre;
    public ArrayList<String> alarmTimeStr;
    public ArrayList<Boolean> alarmOn;

    /**
     * Keys exposed through getters for callers; loadParameters and saveParameters use their own
     * literal keys instead.
     */
    private final String LastAddrKey = "LastDeviceAddress";
    private final String LastModeKey = "LastMode";
    private final String LastSpeedKey = "LastSpeed";
    private final String LastLuminKey = "LastLumin";
    private final String LastRepeatKey = "LastRepeat";
    private final String LastPlayKey = "LastPlay";
    private final String LastMusicRepeatKey = "LastMusicRepeat";
    private final String LastMusicShuffleKey = "LastMusicShuffle";
    private final String LastPlayListKey = "LastPlayListKey";

    public MusicService.Repeat mRepeat = MusicService.Repeat.all;
    private BleScanner scanner;

    private static DiscolorDJ sAppComApplication;

    /**
     * Activities registered by addActivity for exit to finish; nothing in this class removes
     * entries.
     */
    private List<Activity> mList = new LinkedList<>();

    /**
     * connectBack runs its body only while this is true and sets it false once it has a valid
     * address, so later calls do nothing unless a caller resets it.
     */
    public boolean isNeedConnectBack = true;

    public boolean usb_list_en = false;
    public boolean is_usb = false;
    public boolean webviewisload = false;
    public boolean aiMusic = false;

    public int bright = 120;
    public int eq_80hz = 50;
    public int eq_200hz = 50;
    public int eq_500hz = 50;
    public int eq_2khz = 50;
    public int eq_8khz = 50;
    public int vol = 32;

    public boolean Select_Lamp_uiFlags = false;
    public boolean Lamp_on_off = true;
    /**
     * Parallel to bleDevicesAddress: index i of one names the device at index i of the other. Both
     * stay null until loadParameters runs.
     */
    public ArrayList<String> blenamelist = null;
    public ArrayList<String> bleDevicesAddress;

    public String getLastConnectAddress() {
        return lastConnectAddress;
    }

    public void setLastConnectAddress(String add) {
        lastConnectAddress = add;
    }

    public IMusicService getMService() {
        return mService;
    }

    public void setMService(IMusicService service) {
        mService = service;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String name) {
        DeviceName = name;
    }

    public String getLastAddrKey() {
        return LastAddrKey;
    }

    public String getLastModeKey() {
        return LastModeKey;
    }

    public String getLastSpeedKey() {
        return LastSpeedKey;
    }

    public String getLastLuminKey() {
        return LastLuminKey;
    }

    public String getLastRepeatKey() {
        return LastRepeatKey;
    }

    public String getLastPlayKey() {
        return LastPlayKey;
    }

    public String getLastMusicRepeatKey() {
        return LastMusicRepeatKey;
    }

    public String getLastMusicShuffleKey() {
        return LastMusicShuffleKey;
    }

    public String getLastPlayListKey() {
        return LastPlayListKey;
    }

    private int recordType = 0;

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int type) {
        recordType = type;
    }

    private boolean isDeviceSpeeching = false;

    public boolean isDeviceSpeeching() {
        return isDeviceSpeeching;
    }

    public void setDeviceSpeeching(boolean deviceSpeeching) {
        isDeviceSpeeching = deviceSpeeching;
    }

    private boolean isLockDevice;

    public BluetoothAdapter mBluetoothAdapter = null;
    public boolean isConnected = false;

    /**
     * Sends bytes to the device over SPP
     */
    private void sendBytes(byte[] send) {

        // Check that we're actually connected before trying anything
        if (mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTED) {
            // Drops the frame without any signal to the caller when SPP is not in STATE_CONNECTED;
            // an empty array is also dropped below.
            return;
        }

        // Check that there's actually something to send
        if (send.length > 0) {
            // Get the message bytes and tell the service to write
            mSPPControlService.write(send);
        }
    }

    /**
     * Writes through the bound BleService by loading the bytes into the shared UartSensor and
     * passing that sensor to updateSensor; does nothing until the service is bound and GATT
     * services are discovered.
     */
    private void sendBytesBLE(byte[] send) {

        // / Check that we're actually connected before trying anything
        if (bleService == null) {
            return;
        }
        if (!gattDiscovered)
            return;

        // Send data to Service
        Log.i("SmartBT", "send: " + BytesUtils.BytesToString(send));
        UartSensor.setData(send);
        bleService.updateSensor(UartSensor);
    }

    /**
     * Picks the transport from the phone's capability, not from the device that is connected. On a
     * BLE-capable phone at API 18 or above, where connectBack also takes BLE, every frame takes the
     * BLE path.
     */
    public boolean isBLE() {
        boolean ble = false;
        // The feature flag alone is not enough: JELLY_BEAN_MR2 is API 18, the first level with the
        // BLE APIs.
        if ((getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            ble = true;
        }
        return ble;
    }

    /**
     * Asks BleService to read into the shared UartSensor, under the same bound-and-discovered
     * guard as sendBytesBLE.
     */
    private void readBytesBLE() {
        // / Check that we're actually connected before trying anything
        if (bleService == null) {
            return;
        }
        if (!gattDiscovered)
            return;

        bleService.readSensor(UartSensor);
    }

    /**
     * Builds and sends one frame: 0x55 0xAA, a length byte equal to cmd.length - 2, the payload,
     * then a checksum that makes the bytes from the length byte onward sum to zero mod 256. For
     * cmd 01 02 03 the length byte is 1, the sum is 1+1+2+3 = 7, and the frame is 55 AA 01 01 02
     * 03 F9.
     */
    public void commandsendBytes(byte[] cmd) {
        byte[] head = new byte[3];
        byte[] sum = new byte[1];
        int i;
        sum[0] = 0;
        head[0] = (byte) 0x55;
        head[1] = (byte) 0xAA;
        // Masked to one byte, so a payload longer than 257 bytes wraps, and a 1- or 0-byte payload
        // gives -1 or -2, stored as 0xFF or 0xFE.
        head[2] = (byte) (0xff & ((cmd.length) - 2));
        head = BytesUtils.appendToByteArray(head, cmd);
        // Starts at index 2 so the two header bytes are left out; byte addition wraps, keeping the
        // running sum mod 256.
        for (i = 2; i < head.length; i++) {
            sum[0] += head[i];
        }
        // Negates the sum in a byte: a sum of 7 gives 0xF9, and 7 + 0xF9 = 256, which is zero in a
        // byte.
        sum[0] = (byte) (256 - sum[0]);
        head = BytesUtils.appendToByteArray(head, sum);
        Log.e("SmartBT", BytesUtils.BytesToString(head));
        Log.e("SmartBT", "" + head.length);
        if (isBLE()) {
            sendBytesBLE(head);
        } else {
            sendBytes(head);
        }
        // Issues a BLE read after every send; when bleService is null or GATT is undiscovered,
        // such as on the SPP path, it returns without doing anything.
        readBytesBLE();
    }

    /**
     * Validates a received frame in the format commandsendBytes builds: at least 6 bytes, a 0x55
     * 0xAA header, a length byte equal to total length - 6, and a last byte equal to the checksum
     * recomputed over bytes 2 to the second-to-last. The frame 55 AA 01 01 02 03 F9 passes: 7 - 6
     * = 1 matches the length byte, and 256 - 7 gives F9.
     */
    public boolean checkBytes(byte[] cmd) {
        boolean ret = false;
        if (cmd.length >= 6) {
            if ((cmd[0] == (byte) 0x55) && (cmd[1] == (byte) 0xAA)) {
                byte[] sum = new byte[1];
                int i;
                sum[0] = 0;
                // The total length is payload plus 4 (two header bytes, the length byte and the
                // checksum), and the length byte holds payload - 2, so it must equal total - 6.
                if ((byte) (0xff & (cmd.length - 6)) == cmd[2]) {
                    for (i = 2; i < cmd.length - 1; i++) {
                        sum[0] += cmd[i];
                    }
                    sum[0] = (byte) (256 - sum[0]);
                    if (sum[0] == cmd[cmd.length - 1]) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A read request with no frame; off the bound BLE path it does nothing.
     */
    public void commandreadBytes() {
        readBytesBLE();
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }


    /**
     * Finishes every registered activity, then the finally block ends the process with
     * System.exit(0) even if finishing throws, so nothing after a call to exit runs.
     */
    @Override
    public void exit() {
        try {
            for (Activity activity : mList) {
                if (activity != null) {
                    activity.finish();
                }
                Log.i("info", "exit77777 " + mList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }


    /**
     * Drops the scanner after stopping it, so the next startScan builds a fresh one.
     */
    public void stopScan() {
        if (scanner != null) {
            scanner.stopScanning();
            scanner = null;
        }
    }


    /**
     * Starts a scan only when no scanner exists or the current one has stopped, so repeated calls
     * do not start parallel scans. mLeScanCallback must be assigned first, since the scanner is
     * built with its current value.
     */
    public void startScan() {


        // Start the device scan
        if (scanner == null || !scanner.isScanning()) {
            scanner = new BleScanner(BluetoothAdapter.getDefaultAdapter(), mLeScanCallback);
            scanner.startScanning();
        }
    }


    /**
     * Returns the name stored at the index of the device's address. Before Android O, or for an
     * address not in the list, this returns null.
     */
    public String getDeviceName(BluetoothDevice device) {
        String ret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int i = 0;
            // Relies on bleDevicesAddress and blenamelist staying the same length and in matching
            // order; the first address match wins.
            while (i < bleDevicesAddress.size()) {
                if (device.getAddress().equals(bleDevicesAddress.get(i))) {
                    ret = blenamelist.get(i);
                    Log.i("info", "leDevices  ok==" + i + ret);
                    return ret;
                }
                i = i + 1;
            }
        }
        return ret;
    }


    /**
     * Adds the address and name together to keep the two lists aligned, then saves at once. An
     * address already present is ignored, so its first name stays even if str differs. Below
     * Android O nothing is stored.
     */
    public void addDeviceandblename(BluetoothDevice device, String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Adds the devices to the list
            if (!bleDevicesAddress.contains(device.getAddress())) {
                bleDevicesAddress.add(device.getAddress());
                blenamelist.add(str); // 添加到集合
                Log.i("info", "add name==" + str);
                saveParameters();
            }
        }
    }


    /**
     * Clears both lists together so their indices stay paired; unlike addDeviceandblename it does
     * not call saveParameters, so the stored copy remains until the next save.
     */
    public void blenameclear() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clears the device addresses and names
            bleDevicesAddress.clear();
            blenamelist.clear();
        }
    }


    /**
     * Reads each list as JSON from default SharedPreferences. A missing key yields an empty
     * string, which Gson turns into null, and each null is replaced by the defaults below. Must
     * run before any method that touches these lists.
     */
    public void loadParameters() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The anonymous TypeToken subclasses keep the generic element type at runtime, so Gson
        // builds lists of String, Boolean or Integer.
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();

        Gson gson = new Gson();
        String json;

        // Timing alarm
        json = prefs.getString("alarmTimeStr", "");
        alarmTimeStr = gson.fromJson(json, listType);
        if (alarmTimeStr == null) {
            alarmTimeStr = new ArrayList<>();
            // Ten alarm slots by default, each "12:00"; the default alarmOn list below also has
            // ten entries, so the two pair up by index.
            for (int i = 0; i < 10; ++i) {
                alarmTimeStr.add("12:00");
            }
        }
        listType = new TypeToken<ArrayList<Boolean>>() {
        }.getType();
        json = prefs.getString("alarmOn", "");
        alarmOn = gson.fromJson(json, listType);
        if (alarmOn == null) {
            alarmOn = new ArrayList<Boolean>();
            for (int i = 0; i < 10; ++i) {
                alarmOn.add(false);
            }
        }

        listType = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        json = prefs.getString("channle_fre", "");
        channle_fre = gson.fromJson(json, listType);
        if (channle_fre == null) {
            channle_fre = new ArrayList<Integer>();
            // Sixteen channel values, defaulting to 0.
            for (int i = 0; i < 16; ++i) {
                channle_fre.add(0);
            }
        }


        listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        json = prefs.getString("blenamelist", "");
        blenamelist = new Gson().fromJson(json, listType);
        if (blenamelist == null) {
            blenamelist = new ArrayList<>();
        }


        listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        json = prefs.getString("bleDevicesAddress", "");
        bleDevicesAddress = new Gson().fromJson(json, listType);
        if (bleDevicesAddress == null) {
            bleDevicesAddress = new ArrayList<>();
        }

    }


    /**
     * Writes all five lists as JSON in one editor and commits synchronously, so the values are
     * stored when this returns. Saving before loadParameters stores the text null for each list,
     * which loads back as the defaults.
     */
    public void saveParameters() {
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = spf.edit();
        String json;
        Gson gson = new Gson();

        // Save timing alarm
        json = gson.toJson(alarmTimeStr);
        prefsEditor.putString("alarmTimeStr", json);


        //Save blenamelist
        json = gson.toJson(blenamelist);
        prefsEditor.putString("blenamelist", json);

        //Save bleDevicesAddress
        json = gson.toJson(bleDevicesAddress);
        prefsEditor.putString("bleDevicesAddress", json);

        json = gson.toJson(alarmOn);
        prefsEditor.putString("alarmOn", json);

        json = gson.toJson(channle_fre);
        prefsEditor.putString("channle_fre", json);

        prefsEditor.commit();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    // Test if current device is tablet
    public boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE pass, NORMAL and SMALL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init, so getApplication already returns this instance during init and
        // everything after it.
        sAppComApplication = this;
        init();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ActivityManager.init(this);
        key_device = "oldtree_device";
        // Replaces the field defaults (255 and 0) with stored values during application start-up,
        // before activities are created.
        on_line_decive = PreferencesUtil.getOnLineDecive();
        on_line_decive2 = PreferencesUtil.getOnLineDecive2();
        ai_decive_type = PreferencesUtil.getAiDeciveType();
        Log.i("MainApplication", " on_line_decive:" + on_line_decive);
        Log.i("MainApplication", " on_line_decive2:" + on_line_decive2);
        Log.i("MainApplication", " ai_decive_type:" + ai_decive_type);
        ToastUtil.init(this);
    }

    public static DiscolorDJ getApplication() {
        return sAppComApplication;
    }


    public boolean ai_type_kids = false;

    /**
     * Reconnects to savedAddr only while isNeedConnectBack holds: an invalid address only logs and
     * leaves the flag set for a retry, while a valid one clears the flag first. Bonded devices are
     * searched for lastConnectAddress and, failing that, for a name containing MP-POWER or RDA;
     * either match goes into connectingAddress. Below API 18 it connects by SPP; otherwise it
     * rebinds BleService.
     */
    public void connectBack(String savedAddr) {
        if (isNeedConnectBack) {
            if (!isValidMacAddress(savedAddr)) {
                Log.i(TAG, "address not valid");
            } else {
                isNeedConnectBack = false;
                Log.i(TAG, "connectBack");
                boolean pairedAdress = false;
                boolean pairedName = false;
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        String address = device.getAddress();
                        if (address.equals(lastConnectAddress)) {
                            pairedAdress = true;
                            connectingAddress = address;
                            break;
                        }
                    }
                    // The name search runs only when no bonded address matched, and it takes the
                    // first name match found.
                    if (!pairedAdress) {
                        for (BluetoothDevice device : pairedDevices) {
                            if (device != null) {
                                String name = device.getName();
                                if (name != null && (name.contains(BT_SPP_NAME1) || name.contains(BT_SPP_NAME2))) {
                                    pairedName = true;
                                    connectingAddress = device.getAddress();
                                    break;
                                }
                            }
                        }
                    }
                }
                // JELLY_BEAN_MR2 is API 18, so SPP is used only where the platform lacks the BLE
                // APIs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    //SPP
                    if (isValidMacAddress(savedAddr)) {
                        Log.i(TAG, "LastAddr: " + lastConnectAddress);
                        Log.i(TAG, "savedAddr: " + savedAddr);
                        // Connects unless this is the same device and it is still connected, so a
                        // new address or a dropped link both trigger a connect. savedAddr replaces
                        // any paired match stored in connectingAddress above.
                        if (!lastConnectAddress.equals(savedAddr) || !isConnected) {
                            connectingAddress = savedAddr;
                            BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(connectingAddress);
                            Log.i(TAG, "LastAdd: " + lastConnectAddress);
                            Log.d(TAG, "mDevice name: " + mDevice.getName());
                            // With no SPP service there is no connect and no later retry, since
                            // isNeedConnectBack is already false.
                            if (mSPPControlService != null) {
                                // Skips connecting while the SPP service is already connecting.
                                if (mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
                                    connectSPP(mDevice);
                                }
                            }
                        }
                    } else if (pairedAdress && (!isConnected)) {
                        if (mSPPControlService != null) {
                            if (mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
                                BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(lastConnectAddress);
                                connectSPP(mDevice);
                            }
                        }
                    } else if (pairedName && (!isConnected)) {
                        if (mSPPControlService != null) {
                            if (mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
                                BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(lastConnectAddress);
                                connectSPP(mDevice);
                            }
                        }
                    }
                } else {
                    // BLE
                    if (isValidMacAddress(savedAddr)) {
                        Log.i(TAG, "561: " + lastConnectAddress);
                        Log.i(TAG, "562: " + savedAddr);
                        Log.i(TAG, "gattDiscovered: " + gattDiscovered);
                        // Rebinds when the address changed or GATT has not been discovered, so
                        // reconnecting to the same discovered device is skipped.
                        if (!lastConnectAddress.equals(savedAddr) || !gattDiscovered) {
                            boolean b;
                            // Releases any existing binding first, so the fresh bind delivers a
                            // new onServiceConnected, which connects to connectingAddress.
                            if (bleService != null) {
                                Log.i(TAG, " bleService on: ");
                                unbindService(bleServiceConnection);
                                bleService = null;
                            }
                            // Set before bindService because the connection callback reads it.
                            connectingAddress = savedAddr;
                            Intent gattServiceIntent = new Intent(this, BleService.class);
                            b = bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
                            Log.i(TAG, "bind back1: " + b);
                        }
                    } else {
                        if (!gattDiscovered && bleService == null) {
                            if (isValidMacAddress(lastConnectAddress)) {
                                connectingAddress = lastConnectAddress;
                                Intent gattServiceIntent = new Intent(this, BleService.class);
                                boolean b = bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
                                Log.i(TAG, "bind back2: " + b);
                            } else {
                                Log.i(TAG, "bind back3: ");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check the bluetooth device address is valid
     */
    public boolean isValidMacAddress(String address) {
        // checkBluetoothAddress accepts only the upper-case hex form AA:BB:CC:DD:EE:FF and returns
        // false for null.
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * Any exception from connect, including one from a null mSPPControlService, is caught and
     * discarded, so failures are not reported to the caller.
     */
    public void connectSPP(BluetoothDevice device) {
        try {
            mSPPControlService.connect(device);
        } catch (Exception e) {
        }
    }


    /**
     * Service to get BLE Server
     */
    public final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            // The cast works only when BleService runs in this process and returns its
            // LocalBinder.
            bleService = ((BleService.LocalBinder) service).getService();

            // A failed initialize is only logged; connect is still called with connectingAddress.
            if (!bleService.initialize()) {
                Log.i("info", "initialize fasle ");
            }

            bleService.connect(connectingAddress);
            Log.i("info", "bleServiceconnecting");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the handle makes sendBytesBLE and readBytesBLE return early, and lets the
            // fallback branch of connectBack bind again.
            bleService = null;
            Log.i("info", "bleService diconnect ");
        }
    };
}
