/*
 * Main-menu screen for a Bluetooth speaker controller. It takes device frames from two paths, BLE
 * broadcasts in mReceiver and SPP messages in mHandler, and passes both to parseBytes; it sends
 * commands through app.commandsendBytes. When a link comes up (SPP state connected, or BLE
 * services found that include the UART service), it saves the device address and sends the
 * capability query. The bit flags in the reply, kept in DiscolorDJ.on_line_decive, then enable or
 * dim the mode buttons and decide which screen each button opens. The last address and the
 * playlist are loaded from default shared preferences in onCreate, and the playlist is written
 * back in onDestroy before the process exits; most link state lives in static fields of
 * DiscolorDJ.
 */
package com.lorvomex.discolordj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.howfun.music.AudioFile;
import com.howfun.music.MusicPlayerTabWidget;
import com.howfun.music.PlayList;
import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;
import com.lorvomex.util.PreferencesUtil;
import com.lorvomex.widget.button.SolidImageButton;
import com.ruimatech.SpeakerPro.R;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * onCreate casts the application context to DiscolorDJ, so the app must run with that application
 * class or the cast throws ClassCastException.
 */
public class ActivityMainmenu1 extends Jl_BaseActivity {
    private static final String TAG = "info";

    /**
     * Compile-time constant set to true, so every Log call guarded by D always runs.
     */
    private static final boolean D = true;

    /**
     * The codes built from MESSAGE_BASE (7 to 10) must stay clear of SPPConnectorService's
     * MESSAGE_STATE_CHANGE (1) and MESSAGE_READ (4), which the handler also switches on.
     */
    public static final int MESSAGE_BASE = 6;
    public static final int BLE_MESSAGE_FOUND = 0x01;
    public static final int SENSOR_SHAKE = 0x02;

    public static final String CONNECT_STATE = "connect_state";
    /**
     * Value 8. The handler expects a Bundle whose CONNECT_STATE entry is the string "false".
     */
    public static final int MESSAGE_CONNECT_STATE = MESSAGE_BASE + 2;

    /**
     * Value 9. On this message the handler stops scanning and binds BleService if no service is
     * held yet.
     */
    public static final int MESSAGE_ON_SCAN_RESULT = MESSAGE_BASE + 3;
    /**
     * Value 10. Posted by mReceiver on a GATT disconnect, so the unbind and the toast run in the
     * handler.
     */
    public static final int MESSAGE_GATT_DISCONNECTED = MESSAGE_BASE + 4;
    // Advertisement Data Type
    public static final int BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE = 0x02;
    public static final int BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE = 0x03;

    public static final int BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_MORE_AVAILABLE = 0x04;
    public static final int BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_COMPLETE = 0x05;

    /**
     * Shared singleton playlist. onCreate only refills it from preferences when it is empty, so
     * opening the activity again in the same process adds no duplicate entries.
     */
    public static PlayList playList = PlayList.instance;

    private ProgressDialog dialog;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = MESSAGE_BASE + 1;

    private boolean isBLE = false;
    private boolean ble_found = false;
    private BluetoothDevice BluetoothDevice_temp = null;

    // Member object for the BLE services
    private BluetoothAdapter mBluetoothAdapter = null;

    private boolean onActivity = false;
    /**
     * Set first in onCreate. The receiver is registered only at the end of onCreate, so app is
     * already set when a broadcast arrives.
     */
    private DiscolorDJ app;

    FragmentBLE fragBLE;

    private TextView txt_log;
    /**
     * Holds the nine mode buttons. Their behaviour comes from each view's tag, parsed as an
     * integer in the click listener, not from their position in this list.
     */
    private ArrayList<SolidImageButton> alsib;
    /**
     * Used in onCreate as the target of the JSON load, and reused in onDestroy as the list that is
     * serialized. It stays null when nothing was saved.
     */
    private ArrayList<AudioFile> audiofiles;

    // BLE state broadcast receiver.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                case BluetoothDevice.BOND_BONDING:
                    // Do nothing
                    break;
                case BluetoothDevice.BOND_NONE:
                    break;
                default:
                    break;
                }

            } else if (BleService.ACTION_GATT_CONNECTED.equals(action)) {

            } else if (ActivityDiscoverBLE.ACTION_BLE_DISCONNECTED.equals(action)) {
                // Unbinds BleService if it is held and clears gattDiscovered.
                bledisconet();
            } else if (DiscolorDJ.BLE__DISCONNECTED.equals(action)) {
                bledisconet();
            }

            else if (DiscolorDJ.BLE__CONNECTED.equals(action)) {
                // Binds BleService through app.bleServiceConnection; the log line shows whether
                // the bind call succeeded.
                bleconet();
            }

            else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // No unbinding happens here. The MESSAGE_GATT_DISCONNECTED case in mHandler does
                // the unbind, clears the flags and shows the toast.
                Message msg = new Message();
                msg.what = MESSAGE_GATT_DISCONNECTED;
                mHandler.sendMessage(msg);
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Looks for the UART service UUID among the discovered services. If bleService is
                // null, found stays false and the link is handled as not connected.
                boolean found = false;
                if (DiscolorDJ.bleService != null) {
                    for (BluetoothGattService gattService : DiscolorDJ.bleService.getSupportedGattServices()) {
                        if (gattService.getUuid().toString().equals(TiUartSensor.UUID_SERVICE)) {
                            found = true;
                            break;
                        }
                    }
                }

                // On a match, the order is: mark the GATT link ready, adopt connectingAddress as
                // the last address and save it, enable the UART sensor, show the device name, tell
                // an open discovery screen, then send the capability query.
                if (found == true) {
                    DiscolorDJ.gattDiscovered = true;
                    app.lastConnectAddress = DiscolorDJ.connectingAddress;
                    savePreferencesString(app.getLastAddrKey(), app.lastConnectAddress);
                    DiscolorDJ.bleService.enableSensor(DiscolorDJ.UartSensor, true);

                    // getRemoteDevice throws IllegalArgumentException for a malformed address, so
                    // lastConnectAddress must hold a valid MAC here. It was just copied from
                    // connectingAddress.
                    BluetoothDevice mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(app.lastConnectAddress);
                    setStatus(getString(R.string.connected_to) + " \""
                            + mBluetoothDevice.getName() + "\"");

                    // ActivityManager here is the component library's tracker, not Android's. The
                    // discovery screen is told of success only when it is the activity in front.
                    if (ActivityManager.getInstance().getTopActivity() instanceof ActivityDiscoverBLE) {
                        ActivityDiscoverBLE ads = (ActivityDiscoverBLE) ActivityManager.getInstance().getTopActivity();
                        ads.onConnectSuccess();
                    }
                    askCapabilities();

                } else {
                    setStatus(R.string.not_connected);
                    DiscolorDJ.gattDiscovered = false;
                }

            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                // The broadcast must carry the characteristic UUID, because compareTo is called on
                // it with no null check. The packet is logged before it is sorted.
                final byte[] packet = intent
                        .getByteArrayExtra(BleService.EXTRA_DATA);
                final String uuid = intent
                        .getStringExtra(BleService.EXTRA_CHARACTERISTIC_UUID);

                Log.i(TAG, "ACTION_DATA_AVAILABLE: "
                        + BytesUtils.BytesToString(packet));

                // Frames from the NOTIFY or READ characteristics go to parseBytes. Frames from
                // NOTIFY2 are only logged above.
                if (uuid.compareTo(TiUartSensor.UUID_NOTIFY2) == 0) {

                } else if ((uuid.compareTo(TiUartSensor.UUID_NOTIFY) == 0)
                        || (uuid.compareTo(TiUartSensor.UUID_READ)) == 0) {
                    parseBytes(packet);
                }

            }

        }

    };

    /**
     * Created with no Looper argument during construction, so it runs on the main thread. It
     * handles this class's codes 8–10 and also the messages of the SPP service, which onStart
     * builds with this handler.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_CONNECT_STATE: {
                // Only the exact string "false" clears isConnected. Any other value, or a missing
                // key, leaves the flag as it was.
                if ("false".equals(msg.getData().getString(CONNECT_STATE))) {
                    if (D) {
                        Log.i(TAG, "CONNECT_STATE == false");
                    }
                    app.isConnected = false;
                }

                break;
            }
            case MESSAGE_ON_SCAN_RESULT: {

                // Scanning stops before the bind. Binding only when bleService is null keeps a
                // repeated scan result from binding a second time.
                app.stopScan();

                if (DiscolorDJ.bleService == null) {
                    Intent gattServiceIntent = new Intent(ActivityMainmenu1.this, BleService.class);
                    boolean b = bindService(gattServiceIntent, app.bleServiceConnection, Context.BIND_AUTO_CREATE);
                    Log.d("info", "bind3: " + b);
                }

                break;
            }
            case MESSAGE_GATT_DISCONNECTED: {
                if (D) {
                    Log.d(TAG, BleService.ACTION_GATT_DISCONNECTED);
                }

                // The null check keeps unbindService from being called on a connection that is not
                // bound, which would throw IllegalArgumentException.
                if (DiscolorDJ.bleService != null) {
                    // Unbind from the BluetoothLeService service
                    app.unbindService(app.bleServiceConnection);
                    DiscolorDJ.bleService = null;
                    DiscolorDJ.gattDiscovered = false;
                }

                setStatus(R.string.not_connected);

                break;
            }

            // connection state change, new state in arg1
            case SPPConnectorService.MESSAGE_STATE_CHANGE:
                if (D) {
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                }
                // Listening and none both count as not connected.
                switch (msg.arg1) {
                // connectingAddress was loaded in onCreate from preferences and must be a valid
                // MAC, or getRemoteDevice throws.
                case SPPConnectorService.STATE_CONNECTED: {
                    BluetoothDevice mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(DiscolorDJ.connectingAddress);
                    setStatus(getString(R.string.connected_to) + " \""
                            + mBluetoothDevice.getName() + "\"");

                    if (D) {
                        Log.i(TAG, "LastA: " + app.lastConnectAddress);
                    }
                    // The log above shows the previous address; it is then replaced by the
                    // connected one and saved, so onResume's reconnect uses this device next time.
                    app.lastConnectAddress = DiscolorDJ.connectingAddress;
                    // 保存连接地址
                    savePreferencesString(app.getLastAddrKey(), app.lastConnectAddress);

                    app.isConnected = true;
                    // The capability query goes out once the SPP link is up, as the BLE link sends
                    // it once services are found.
                    askCapabilities();

                    break;
                }

                // A connect attempt is under way; only a toast is shown and isConnected is left
                // unchanged.
                case SPPConnectorService.STATE_CONNECTING:

                    setStatus(R.string.connecting);

                    break;

                case SPPConnectorService.STATE_LISTEN:
                case SPPConnectorService.STATE_NONE:

                    setStatus(R.string.not_connected);
                    app.isConnected = false;

                    break;
                }
                break;

            case SPPConnectorService.MESSAGE_READ:

                // The SPP service puts the received frame in msg.obj as a byte array. It takes the
                // same parseBytes path as BLE frames.
                byte[] readBuffer = (byte[]) msg.obj;
                parseBytes(readBuffer);

                break;
            }
        }
    };

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast instead of exiting.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DiscolorDJ) getApplicationContext();

        // Both layouts must define every view id used below, because findViewById results are cast
        // and used with no null check.
        if (app.isTablet(this))
            setContentView(R.layout.activity_main1_tablet); // 判断是否为平板
        else
            setContentView(R.layout.activity_main1);

        app.loadParameters();

        Typeface mTypeface = Typeface.createFromAsset(getAssets(),
                "POPSTAR_0.TTF");
        TextView tv = (TextView) findViewById(R.id.apptile);
        tv.setTypeface(mTypeface);

        // 重新获取上次连接地址
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Both the static connectingAddress and app.lastConnectAddress get the saved value, or the
        // default if none was stored. isValidMacAddress then decides whether onResume tries to
        // reconnect.
        DiscolorDJ.connectingAddress = app.lastConnectAddress = sharedPref.getString(
                app.getLastAddrKey(), "");

        if (D) {
            Log.i(TAG, "LastAddre: " + app.lastConnectAddress);
        }


        // The list is restored only into an empty playlist. A null result from Gson leaves it
        // empty, which the null check allows for.
        if (playList.files.isEmpty()) {
            Type listType = new TypeToken<ArrayList<AudioFile>>() {
            }.getType();
            String sp = sharedPref.getString(app.getLastPlayListKey(), "");
            audiofiles = new Gson().fromJson(sp, listType);
            if (audiofiles != null) {
                for (AudioFile af : audiofiles) {
                    playList.files.add(af);
                }
            }
        }

        alsib = new ArrayList<SolidImageButton>();

        alsib.add((SolidImageButton) findViewById(R.id.sib_music));
        alsib.add((SolidImageButton) findViewById(R.id.sib_light));
        alsib.add((SolidImageButton) findViewById(R.id.sib_bt));
        alsib.add((SolidImageButton) findViewById(R.id.sib_tf));
        alsib.add((SolidImageButton) findViewById(R.id.sib_equalizer));
        alsib.add((SolidImageButton) findViewById(R.id.sib_line));
        alsib.add((SolidImageButton) findViewById(R.id.sib_fm));
        alsib.add((SolidImageButton) findViewById(R.id.sib_SD));
        alsib.add((SolidImageButton) findViewById(R.id.sib_usb));
        for (SolidImageButton sib : alsib) {
            sib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each button's tag must be a decimal string, because Integer.valueOf throws
                    // NumberFormatException otherwise. Tags outside 0–8 and 10 match no case and
                    // leave b at -1.
                    String key = (String) v.getTag();
                    int tag = Integer.valueOf(key);
                    // Mode byte sent with command 0x102 after the switch; -1 means no command is
                    // sent.
                    byte b = -1;
                    switch (tag) {
                    // 音乐模式
                    case 0:
                        b = 0x3;


                        Intent intent;
                        // aiMusic is set true in parseSpeechCommand when a licence reply comes
                        // back, and false in parseBytes when capability bit 0x1000 is clear.
                        if (app.aiMusic) {
                            intent = new Intent(getApplicationContext(),
                                    Jl_BaseActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(),
                                    MusicPlayerTabWidget.class);
                        }

                        startActivity(intent);

                        break;
                        // 灯光或闹钟
                    case 1:
                        // Bit 0x20 of the capability flags chooses the screen: clear opens the
                        // alarm screen (parseBytes gives this button a timer icon in that case),
                        // set opens profiles.
                        if ((DiscolorDJ.on_line_decive & 0x20) == 0) {
                            intent = new Intent(getApplicationContext(),
                                    ActivityAlarm.class);

                            startActivity(intent);
                        } else {
                            intent = new Intent(getApplicationContext(),
                                    ActivityProfiles.class);
                            startActivity(intent);
                        }

                        break;
                    case 2:
                        // BT
                        b = (byte) 0x2;
                        break;
                    // 连接设备
                    case 3:
                        // API 18 and above use the BLE discovery screen; lower levels use the SPP
                        // paired list. This matches the split in onStart and onActivityResult. A
                        // live link with a valid address is stored again first.
                        if(Build.VERSION.SDK_INT>17){
                            if (DiscolorDJ.gattDiscovered && DiscolorDJ.bleService != null
                                    && app.isValidMacAddress(app.lastConnectAddress)) {
                                app.setLastConnectAddress(app.lastConnectAddress);
                            }
                            intent = new Intent(getApplicationContext(),
                                    ActivityDiscoverBLE.class);
                        }else {
                            if (app.isConnected && DiscolorDJ.mSPPControlService != null
                                    && app.isValidMacAddress(app.lastConnectAddress)) {
                                app.setLastConnectAddress(app.lastConnectAddress);
                            }
                            intent = new Intent(getApplicationContext(),
                                    ActivityPairedList.class);
                        }
                        if (D) {
                            Log.i(TAG, "LastAddres: " + app.lastConnectAddress);
                        }
                        // Request code 7; the chosen address comes back in onActivityResult.
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);


                        break;
                        // 进入设置界面
                    case 4:
                        intent = new Intent(getApplicationContext(),
                                ActivitySound.class);
                        startActivity(intent);

                        break;
                    // 线里输入
                    case 5:
                        // The line-input screen opens only when bits 0x2000 and 0x200 of
                        // on_line_decive and the low four bits of on_line_decive2 are all clear.
                        // For example, flags 0x0201 have bit 0x200 set, so the source chooser
                        // opens and b stays -1.
                        if (((DiscolorDJ.on_line_decive & 0x2000) == 0)
                                && ((DiscolorDJ.on_line_decive & 0x200) == 0)
                                && (DiscolorDJ.on_line_decive2 & 0xf) == 0) {
                            // Only this path sets a mode byte, so the source chooser path sends no
                            // 0x102 command.
                            b = 0x6;
                            intent = new Intent(getApplicationContext(),
                                    ActivityLine.class);
                            startActivity(intent);
                            break;

                        } else {
                            intent = new Intent(getApplicationContext(),
                                    ActivitySource.class);
                            startActivity(intent);
                            break;

                        }
                    // FM
                    case 6:
                        b = 0x5;
                        intent = new Intent(getApplicationContext(),
                                ActivityFM.class);
                        startActivity(intent);
                        break;
                    // USB
                    case 7:
                        // b is set here, but tag 7 is excluded from the send below. is_usb true
                        // marks USB as the medium for the shared player, and bit 0x400 chooses
                        // between the mp5 screen and the USB/SD player.
                        b = 0x2;
                        app.is_usb = true;
                        if ((DiscolorDJ.on_line_decive & 0x400) != 0) {

                            intent = new Intent(getApplicationContext(),
                                    Activity_mp5.class);
                            startActivity(intent);
                            break;

                        } else {

                            intent = new Intent(getApplicationContext(),
                                    ActivityUSB_SD_Play.class);
                            startActivity(intent);
                            break;

                        }
                    // SD卡
                    case 8:
                        // With bit 0x8 clear, parseBytes may have given this button the timer
                        // icon, so it opens the alarm screen. Otherwise the SD path runs with
                        // is_usb false.
                        if ((DiscolorDJ.on_line_decive & 0x8) == 0) {

                            intent = new Intent(getApplicationContext(),
                                    ActivityAlarm.class);
                            startActivity(intent);

                            b = 0x1;
                            break;
                        } else {
                            b = 0x1;
                            app.is_usb = false;
                            if ((DiscolorDJ.on_line_decive & 0x400) != 0) {

                                intent = new Intent(getApplicationContext(),
                                        Activity_mp5.class);
                                startActivity(intent);

                                break;

                            } else {

                                intent = new Intent(getApplicationContext(),
                                        ActivityUSB_SD_Play.class);
                                startActivity(intent);
                                break;
                            }
                        }
                    // 闹钟
                    case 10:
                        intent = new Intent(getApplicationContext(),
                                ActivityAlarm.class);
                        startActivity(intent);
                        break;

                    }

                    // Tags 7 and 8 set b but are skipped. Commands go out only for tag 0 (0x3),
                    // tag 2 (0x2), tag 5's line path (0x6) and tag 6 (0x5). FM, for example, sends
                    // [HI(0x102), LO(0x102), 0x05].
                    if ((b != -1) && (tag != 7) && (tag != 8)) {
                        byte h = (byte) SmartBTCommand.COMMAND_HI(0x102);
                        byte l = (byte) SmartBTCommand.COMMAND_LO(0x102);
                        byte[] b2 = new byte[3];
                        b2[0] = h;
                        b2[1] = l;
                        b2[2] = b;
                        app.commandsendBytes(b2);
                    }

                }

            });
        }

        // Used to turn saved address strings into BluetoothDevice objects for names and the
        // profile connection.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Filters to handle call backs from BluetoothLeService
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BleService.ACTION_GATT_CONNECTED);

        filter.addAction(BleService.ACTION_GATT_DISCONNECTED);

        filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BleService.ACTION_DATA_AVAILABLE);
        filter.addAction(ActivityDiscoverBLE.ACTION_BLE_DISCONNECTED);

        // Registered only after app and the adapter are set, and unregistered in onDestroy.
        registerReceiver(mReceiver, filter);

        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        // Every command that the AI library produces is sent through app.commandsendBytes. Frames
        // whose second byte is 0xA2 also clear the speaking flag; the (byte) cast makes the
        // compare work with signed bytes.
        BluetoothApplication
                .getApplication().registerSendCommandListener(new BluetoothApplication.sendCommandListener() {
            @Override
            public void send(byte[] comm) {
                app.commandsendBytes(comm);
                if (comm.length >= 2 && comm[1] == (byte)0xA2) {
                    app.setDeviceSpeeching(false);
                    if(app.getRecordType() == 0){
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Below API 18 the SPP service is created once, with mHandler, so its state and read
        // messages reach this activity. The static field keeps it across restarts of the activity.
        if (Build.VERSION.SDK_INT < 18) {
            if (DiscolorDJ.mSPPControlService == null) {
                DiscolorDJ.mSPPControlService = new SPPConnectorService(this, mHandler);
            }
        }
        // The capability query is sent on every start, so the button states are refreshed each
        // time the menu becomes visible.
        askCapabilities();

    }

    /**
     * Sends the capability query, 0xb0a. Its reply is handled in parseBytes.
     */
    private void askCapabilities() {
        // The frame is only the two command bytes from SmartBTCommand, with no payload.
        byte h = (byte) SmartBTCommand.COMMAND_HI(0xb0a);
        byte l = (byte) SmartBTCommand.COMMAND_LO(0xb0a);
        byte[] bytecmd = new byte[2];
        bytecmd[0] = h;
        bytecmd[1] = l;
        app.commandsendBytes(bytecmd);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // A reconnect is attempted only when there is no live GATT link, the saved address is a
        // valid MAC, and isNeedConnectBack is set, for example by onActivityResult below API 18.
        if ((DiscolorDJ.gattDiscovered == false)
                && app.isValidMacAddress(app.lastConnectAddress)
                && (app.isNeedConnectBack == true)) {

            setStatus(R.string.connecting);
            app.connectBack(app.lastConnectAddress);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        onActivity = false;

        // Stops any scan so that it does not go on while the menu is hidden.
        app.stopScan();

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the window still exists.
        dialog.dismiss();
        super.onDestroy();

        if (D) {
            Log.i(TAG, "onDestroy");
        }

        // Unregister broadcast receiver
        unregisterReceiver(mReceiver);

        // mSPPControlService is static on DiscolorDJ (onStart sets it through the class), so this
        // clears the same field onStart checks.
        if (app.mSPPControlService != null) {
            app.mSPPControlService.stop();
            app.mSPPControlService = null;
        }

        if (DiscolorDJ.bleService != null) {
            // Unbind from the BluetoothLeService service
            app.unbindService(app.bleServiceConnection);
            DiscolorDJ.bleService = null;
        }

        DiscolorDJ.gattDiscovered = false;

        // mService is a remote service handle; a RemoteException from stop is only printed, so the
        // rest of teardown still runs.
        if (app.mService != null) {
            try {
                app.mService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        Gson gson = new Gson();
        // The list is reused and refilled from the playlist, then stored as JSON under the same
        // key onCreate reads. commit writes synchronously, so the data is saved before
        // System.exit.
        if (audiofiles == null) {
            audiofiles = new ArrayList<>();
        } else {
            audiofiles.clear();
        }

        for (int i = 0; i < playList.files.size(); i++) {
            audiofiles.add(playList.files.get(i));
        }

        String json = gson.toJson(audiofiles);

        prefsEditor.putString(app.getLastPlayListKey(), json);
        prefsEditor.commit();

        // Ends the process, so static state such as playList and the capability flags starts fresh
        // on the next launch.
        System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (D) {
            Log.i(TAG, "--------onActivityResult--------- " + resultCode);
        }
        switch (requestCode) {

        case REQUEST_CONNECT_DEVICE: {
            // The device list returns the selected address. Below API 18 it becomes the SPP
            // reconnect target, as a tap on the discovery screen does for BLE; above, it is unused.
            if (Build.VERSION.SDK_INT > 17) {
                if (resultCode == Activity.RESULT_OK) {
                    data.getExtras().getString(ActivityPairedList.EXTRA_DEVICE_ADDRESS);
                }
            } else {
                // onActivityResult runs before onResume. Setting isNeedConnectBack also lets later
                // onResume calls retry this address while gattDiscovered is false.
                if (resultCode == Activity.RESULT_OK) {
                    app.isNeedConnectBack = true;
                    app.connectBack(data.getExtras().getString(ActivityPairedList.EXTRA_DEVICE_ADDRESS));
                }

            }
            break;
        }
        }
    }

    /**
     * Sends the full clock with command 0x501 when capability bit 0x10 is set. Payload: hour,
     * minute, second, year as high then low byte, month, day of month, day of week (Calendar gives
     * 1 for Sunday). A year of 0x07E8, for example, becomes 0x07, 0xE8.
     */
    private void settime() {
        // 同步时间
        if ((app.on_line_decive & 0x10) != 0) {
            Calendar c = Calendar.getInstance();
            byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            byte minute = (byte) c.get(Calendar.MINUTE);
            byte second = (byte) c.get(Calendar.SECOND);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to give months 1–12.
            int month = c.get(Calendar.MONTH) + 1;

            byte date = (byte) c.get(Calendar.DAY_OF_MONTH);
            byte day = (byte) c.get(Calendar.DAY_OF_WEEK);

            byte h = (byte) SmartBTCommand.COMMAND_HI(0x501);
            byte l = (byte) SmartBTCommand.COMMAND_LO(0x501);

            byte[] b = new byte[10];
            b[0] = h;
            b[1] = l;
            b[2] = hour;
            b[3] = minute;
            b[4] = second;
            b[5] = (byte) ((year >> 8) & 0xff);
            b[6] = (byte) year;
            b[7] = (byte) month;
            b[8] = date;
            b[9] = day;

            app.commandsendBytes(b);
        }
    }

    /**
     * Called from parseBytes for commands 0xc00–0xcff. It checks the frame again and decodes the
     * header in the same way before acting.
     */
    private void parseSpeechCommand(byte[] parsebtye) {
        if (app.checkBytes(parsebtye) == false) {
            return;
        }

        // Bytes 3–4 form a big-endian command. The 0xff00 mask removes the sign extension from
        // shifting a negative byte. Example: 0x8C, 0x93 gives 0x8C93; bit 0x8000 is set, so com
        // becomes 0x0C93.
        int c0 = 0xff00 & (parsebtye[3] << 8);
        int c1 = 0xff & parsebtye[4];
        int com = c0 + c1;

        if ((0x8000 & com) != 0) {
            com = 0x7fff & com;
        } else {
            return;
        }
        switch (com) {
            case 0xc93:
                // 获取产品的License命令
                String license = new String(parsebtye, 5, parsebtye[2]);
                Logcat.i("zzc", "device license: " + license);
                if (license.length() > 0) {
                    // 支持AI
                    app.aiMusic = true;
                }
                app.startConnectByBreProfiles(mBluetoothAdapter.getRemoteDevice(app.getLastConnectAddress()));
                break;
            case 0xca0:
                // 录音
                Logcat.i("zzc", "recv cmd 0xa0 ~~~~~~~~~~~~");
                // The record type is masked to an unsigned value before it is stored.
                int recordType = (parsebtye[5] & 0xff);
                int msgId = (parsebtye[6] & 0xff); // 暂时不用管
                app.setRecordType(recordType);
                app.setDeviceSpeeching(true);
                break;
            // 0xca1 and 0xca3 both clear the speaking flag. So does an outgoing 0xA2 frame in the
            // listener set up in onCreate.
            case 0xca1:
                Logcat.i("zzc", "recv cmd 0xa1.");
                app.setDeviceSpeeching(false);
                break;
            case 0xca3:
                Logcat.i("zzc", "recv cmd 0xa3.");
                app.setDeviceSpeeching(false);
                break;
        }
    }

    /**
     * Entry point for frames from both transports. Bytes 3–4 are the command; only replies, marked
     * by bit 0x8000, go further, with the bit removed before the match.
     */
    private void parseBytes(byte[] parsebytes) {

        if (app.checkBytes(parsebytes) == false) {
            return;
        }

        int c0 = 0xff00 & (parsebytes[3] << 8);
        int c1 = 0xff & parsebytes[4];
        int com = c0 + c1;

        if ((0x8000 & com) != 0) {
            com = 0x7fff & com;
        } else {
            return;
        }

        // Capability reply. Bytes 5–6 become on_line_decive. Bytes 7–8 become on_line_decive2 only
        // when byte 2 is above 3, and that word is reset to 0 otherwise. Both are saved through
        // PreferencesUtil.
        if (com == 0xb0a) {
            DiscolorDJ.on_line_decive = 0xff00 & (parsebytes[5] << 8);
            DiscolorDJ.on_line_decive = DiscolorDJ.on_line_decive + (0xff & parsebytes[6]);
            PreferencesUtil.setOnLineDecive(DiscolorDJ.on_line_decive);
            Log.i(TAG, "on_line_decive shfjsdfhsffdh " + DiscolorDJ.on_line_decive);
            if (parsebytes[2] > 3) {
                DiscolorDJ.on_line_decive2 = 0xff00 & (parsebytes[7] << 8);
                DiscolorDJ.on_line_decive2 = DiscolorDJ.on_line_decive2 + (0xff & parsebytes[8]);
                PreferencesUtil.setOnLineDecive2(DiscolorDJ.on_line_decive2);
                Log.i(TAG, "on_line_decive 2333333333333 " + DiscolorDJ.on_line_decive2);
            } else {
                DiscolorDJ.on_line_decive2 = 0;
                PreferencesUtil.setOnLineDecive2(DiscolorDJ.on_line_decive2);

                Log.i(TAG, "on_line_decive 2333333333333 " + DiscolorDJ.on_line_decive2);
            }
            // Each bit enables its button, or disables it and dims it to alpha 100: 0x2 FM, 0x4
            // USB, 0x8 SD, 0x1 line, 0x20 light. Flags 0x0006, for example, leave FM and USB
            // enabled and the other three dimmed.
            if ((DiscolorDJ.on_line_decive & 0x2) != 0) {
                ((SolidImageButton) findViewById(R.id.sib_fm)).setEnabled(true);
            } else {
                ((SolidImageButton) findViewById(R.id.sib_fm)).setEnabled(false);
                ((SolidImageButton) findViewById(R.id.sib_fm)).setAlpha(100);
            }
            if ((DiscolorDJ.on_line_decive & 0x4) != 0) {
                ((SolidImageButton) findViewById(R.id.sib_usb)).setEnabled(true);
            } else {
                ((SolidImageButton) findViewById(R.id.sib_usb)).setEnabled(false);
                ((SolidImageButton) findViewById(R.id.sib_usb)).setAlpha(100);
            }
            if ((DiscolorDJ.on_line_decive & 0x8) != 0) {
                ((SolidImageButton) findViewById(R.id.sib_SD)).setEnabled(true);
            } else {
                ((SolidImageButton) findViewById(R.id.sib_SD)).setEnabled(false);
                ((SolidImageButton) findViewById(R.id.sib_SD)).setAlpha(100);

            }
            if ((DiscolorDJ.on_line_decive & 0x1) != 0) {
                ((SolidImageButton) findViewById(R.id.sib_line)).setEnabled(true);
            } else {
                ((SolidImageButton) findViewById(R.id.sib_line)).setEnabled(false);
                ((SolidImageButton) findViewById(R.id.sib_line)).setAlpha(100);

            }
            if ((DiscolorDJ.on_line_decive & 0x20) != 0) {
                ((SolidImageButton) findViewById(R.id.sib_light)).setEnabled(true);
            } else {
                ((SolidImageButton) findViewById(R.id.sib_light)).setEnabled(false);
                ((SolidImageButton) findViewById(R.id.sib_light)).setAlpha(100);
            }

            // 设备支持闹钟时, 启用闹钟入口并同步时间
            if ((DiscolorDJ.on_line_decive & 0x10) != 0) {
                // With the alarm bit set, the light button becomes the timer entry if bit 0x20 is
                // clear, or else the SD button does if bit 0x8 is clear. This matches the click
                // handler, where those cases open ActivityAlarm.
                if (((DiscolorDJ.on_line_decive & 0x20) == 0)) {
                    ((SolidImageButton) findViewById(R.id.sib_light)).setEnabled(true);
                    ((SolidImageButton) findViewById(R.id.sib_light)).setAlpha(255);
                    ((SolidImageButton) findViewById(R.id.sib_light)).setImageResource(R.drawable.appgraphicinterfacetimer);
                } else if ((DiscolorDJ.on_line_decive & 0x8) == 0) {
                    ((SolidImageButton) findViewById(R.id.sib_SD)).setEnabled(true);
                    ((SolidImageButton) findViewById(R.id.sib_SD)).setAlpha(255);
                    ((SolidImageButton) findViewById(R.id.sib_SD)).setImageResource(R.drawable.appgraphicinterfacetimer);
                }
                // A short sync with command 0x501 that carries only hour, minute and second,
                // unlike the ten-byte frame in settime.
                Calendar c = Calendar.getInstance();
                byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
                byte minute = (byte) c.get(Calendar.MINUTE);
                byte second = (byte) c.get(Calendar.SECOND);

                byte h = (byte) SmartBTCommand.COMMAND_HI(0x501);
                byte l = (byte) SmartBTCommand.COMMAND_LO(0x501);

                byte[] b = new byte[5];
                b[0] = h;
                b[1] = l;
                b[2] = hour;
                b[3] = minute;
                b[4] = second;

                app.commandsendBytes(b);
            }

            // Byte 7 is read here as the AI device type, the same byte that fed on_line_decive2
            // above. Types 1 and 2 set ai_type_kids further down.
            if (parsebytes[2] > 2) {

                app.ai_decive_type = parsebytes[7];
                PreferencesUtil.setAiDeciveType(app.ai_decive_type);
            }

            if (parsebytes[2] > 3) {

                // Byte 8, also used for on_line_decive2, becomes the resource company. It is 0
                // when the reply is shorter.
                app.ai_resource_company = parsebytes[8];
            } else {
                app.ai_resource_company = 0x0;

            }

            PreferencesUtil.setAiResourceType(app.ai_resource_company);

            if (app.ai_decive_type == 2 || app.ai_decive_type == 1) {
                app.ai_type_kids = true;
            } else {
                app.ai_type_kids = false;
            }

            // Bit 0x1000 requests the licence with 0xC93; the reply, handled in
            // parseSpeechCommand, can turn AI music on. Without the bit, AI music is turned off.
            if ((DiscolorDJ.on_line_decive & 0x1000) != 0) {
                byte h = (byte) SmartBTCommand.COMMAND_HI(0xC93);
                byte l = (byte) SmartBTCommand.COMMAND_LO(0xC93);
                byte[] b = new byte[2];
                b[0] = h;
                b[1] = l;

                app.commandsendBytes(b);
            } else {
                app.aiMusic = false;
            }

            ((SolidImageButton) findViewById(R.id.sib_music)).setEnabled(true);

        } else if (com == 0xb01) {
            // Bytes 5–6 are checked against three fixed pairs. The first pair only hides FM. The
            // other pairs, and the default, set TF/USB/SD visibility and send 0xb02, whose reply
            // may show FM again.
            if ((parsebytes[5] == 0xb) && (parsebytes[6] == 0x1)) {
                ((SolidImageButton) findViewById(R.id.sib_fm)).setVisibility(View.GONE);
            } else if (((parsebytes[5] == 0x8) && (parsebytes[6] == 0x23))
                    ) {
                ((SolidImageButton) findViewById(R.id.sib_tf)).setVisibility(View.GONE);
                ((SolidImageButton) findViewById(R.id.sib_usb)).setVisibility(View.VISIBLE);
                ((SolidImageButton) findViewById(R.id.sib_SD)).setVisibility(View.VISIBLE);
                byte h = (byte) SmartBTCommand.COMMAND_HI(0xb02);
                byte l = (byte) SmartBTCommand.COMMAND_LO(0xb02);
                byte[] b = new byte[2];
                b[0] = h;
                b[1] = l;

                app.commandsendBytes(b);
            } else if (((parsebytes[5] == 0x5) && (parsebytes[6] == 0x53))
                ) {
                ((SolidImageButton) findViewById(R.id.sib_tf)).setVisibility(View.GONE);
                ((SolidImageButton) findViewById(R.id.sib_usb)).setVisibility(View.VISIBLE);
                ((SolidImageButton) findViewById(R.id.sib_SD)).setVisibility(View.GONE);
                byte h = (byte) SmartBTCommand.COMMAND_HI(0xb02);
                byte l = (byte) SmartBTCommand.COMMAND_LO(0xb02);
                byte[] b = new byte[2];
                b[0] = h;
                b[1] = l;

                app.commandsendBytes(b);
            } else {
                ((SolidImageButton) findViewById(R.id.sib_tf)).setVisibility(View.VISIBLE);
                ((SolidImageButton) findViewById(R.id.sib_usb)).setVisibility(View.GONE);
                ((SolidImageButton) findViewById(R.id.sib_SD)).setVisibility(View.GONE);
                byte h = (byte) SmartBTCommand.COMMAND_HI(0xb02);
                byte l = (byte) SmartBTCommand.COMMAND_LO(0xb02);
                byte[] b = new byte[2];
                b[0] = h;
                b[1] = l;

                app.commandsendBytes(b);

            }
        } else if (com == 0xb02) {
            // The FM button is shown unless the masked value equals 0xb02. Bytes 0x0B, 0x02 give
            // 0x0B00 + 0x02 = 0xb02, so FM is left as it is. Bytes 0x0B, 0x00 give 0xb00, so FM is
            // shown.
            int masked = ((parsebytes[5] << 8) & 0xff0b) + (parsebytes[6] & 0x2);

            if (masked != 0xb02) {
                ((SolidImageButton) findViewById(R.id.sib_fm)).setVisibility(View.VISIBLE);
            }
        } else if (com == 0xb06 || com == 0x102) {
            // Replies to 0xb06 and to the mode command 0x102 share this path. Byte 5 0x55 turns
            // the USB list off, 0x5 sends 0xa0d, 1 or 2 turns it on, and any other value is
            // ignored.
            if (parsebytes[5] == 0x55)
            {
                app.usb_list_en = false;
            } else if (parsebytes[5] == 0x5)
            {
                byte h = (byte) SmartBTCommand.COMMAND_HI(0xa0d);
                byte l = (byte) SmartBTCommand.COMMAND_LO(0xa0d);
                byte[] b = new byte[2];
                b[0] = h;
                b[1] = l;
                app.commandsendBytes(b);
            } else if ((parsebytes[5] == 0x1) || (parsebytes[5] == 0x2))
            {

                app.usb_list_en = true;

            }

        } else if ((com & 0xff00) == 0xc00) {
            // Any command from 0xc00 to 0xcff goes here; the whole frame is passed, not the
            // decoded command.
            parseSpeechCommand(parsebytes);

        }
    }

    /**
     * gattDiscovered is cleared even when no service was bound, so onResume may try to reconnect.
     */
    private void bledisconet() {
        if (DiscolorDJ.bleService != null) {
            Log.i(TAG, " bleService BLE__DISCONNECTED ");
            // Unbind from the BluetoothLeService service
            app.unbindService(app.bleServiceConnection);
            DiscolorDJ.bleService = null;
        }

        DiscolorDJ.gattDiscovered = false;
    }

    private void bleconet() {

        Intent gattServiceIntent = new Intent(getApplicationContext(),
                BleService.class);
        // BIND_AUTO_CREATE starts BleService if it is not running; the connection callback is
        // app.bleServiceConnection.
        boolean b = bindService(gattServiceIntent, app.bleServiceConnection,
                Context.BIND_AUTO_CREATE);

        Log.i(TAG, "connectingAddress: " + b);
    }

    /**
     * Calls BluetoothDevice.createBond through reflection. NoSuchMethodException, invocation
     * errors, or a null result on unboxing reach the caller through the declared Exception.
     */
    public boolean createBond(BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btDevice.getClass().getMethod("createBond",
                (Class[]) null);
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice,
                (Object[]) null);
        return returnValue.booleanValue();
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    private void savePreferencesString(String key, String content) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, content);
        editor.commit();
    }

    private void savePreferencesInt(String key, int content) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, content);
        editor.commit();
    }

    // =============================================================================
    // Set status bar message string
    // =============================================================================
    private void setStatus(String strMsg) {
        // Shows the message as a short toast through the application context.
        Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT)
                .show();
    }

    private void setStatus(int strResId) {
        Toast.makeText(getApplicationContext(), getString(strResId),
                Toast.LENGTH_SHORT).show();
    }

    // =============================================================================
    // Send Bytes over BLE
    // =============================================================================
    private void sendBytesBLE(byte[] packet) {
        // The packet is written only while the service is bound and the UART service has been
        // found; otherwise nothing is sent and no error is reported. The data goes into the shared
        // UartSensor before updateSensor.
        if ((DiscolorDJ.bleService != null) && DiscolorDJ.gattDiscovered) {
            if (D) {
                Log.i("Mainmenu", "send: " + BytesUtils.BytesToString(packet));

            }

            DiscolorDJ.UartSensor.setData(packet);
            DiscolorDJ.bleService.updateSensor(DiscolorDJ.UartSensor);
        }
    }

    // Press back twice within 2 seconds to exit
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. A press at 10000 ms shows the toast and stores
            // 10000; a press at 11500 is 1500 ms later and exits, while one at 12500 is 2500 ms
            // later and shows the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.click_exit_sure,
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            }

            if (D) {
                Log.i(TAG, "onKeyDown66666 " + keyCode);
            }
            // The remote service is stopped here before the teardown below, and onDestroy checks
            // the handle for null before stopping it as well.
            if (DiscolorDJ.mService != null) {
                try {
                    DiscolorDJ.mService.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            onDestroy();
            app.exit();
            finish();
            System.exit(0);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
