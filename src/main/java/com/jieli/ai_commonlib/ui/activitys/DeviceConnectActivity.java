/*
 * Drives the device-pairing screen: scans for named BLE devices, lets the user pick one in a
 * dialog, and shows each connection state with a text tip, a button and a Glide image. Scanning
 * starts from the button or when the adapter reports it is enabled. Results are collected in
 * bluetoothDevices until the BLE scan stops, then offered in the chooser dialog. Connection
 * progress comes back from the application through BtConnectStatusCallback. The screen finishes on
 * success. Both callbacks are registered in onCreate and must be unregistered in onDestroy.
 */
package com.jieli.ai_commonlib.ui.activitys;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.callbacks.BtConnectStatusCallback;
import com.jieli.ai_commonlib.ui.adapters.DeviceListAdapter;
import com.jieli.ai_commonlib.utils.Constant;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.component.utils.ToastUtil;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectActivity extends Jl_BaseActivity {
    private TextView mTipTv;
    private Button mBtn;
    private ImageView mCenterIv;
    /**
     * Shared RCSP instance taken from the application. It may be null, so each use is guarded.
     */
    private JL_BluetoothRcsp mJL_BluetoothRcsp;
    private BluetoothApplication mApplication;
    private DeviceListAdapter deviceListAdapter;

    /**
     * Chooser dialog, built once on the first search result and reused on later searches.
     */
    private Jl_Dialog notifyDialog;
    private RecyclerView recyclerView;
    private RequestOptions options;
    private String tag = "DeviceConnectActivity";
    /**
     * Devices found in the current scan. startScan clears it, and the chooser dialog's adapter is
     * built from it.
     */
    private List<BluetoothDevice> bluetoothDevices;
    /**
     * Window in milliseconds within which a second back press exits the app while no device is
     * connected.
     */
    private static final int TIME_INTERVAL = 2000;

    /**
     * Time of the last back press, updated on every press, connected or not.
     */
    private long mBackPressedTimes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        mTipTv = (TextView) findViewById(R.id.tv_connect_tip);
        mBtn = (Button) findViewById(R.id.btn_connect_state);
        mCenterIv = (ImageView) findViewById(R.id.iv_device_connent_center);
        mBtn.setOnClickListener(mOnClickListener);
        mApplication = (BluetoothApplication) getApplication();
        mJL_BluetoothRcsp = mApplication.getJl_bluetoothRcsp();
        if (mJL_BluetoothRcsp != null)
            mJL_BluetoothRcsp.registerBluetoothCallback(mJL_BluetoothRcspCallback);
        // Clears the application's cached device before this screen registers for connection
        // status.
        mApplication.cleanCacheDevice();
        mApplication.registerBtConnectStatusCallbacks(statusCallback);
        bluetoothDevices = new ArrayList<>();
        // Shared options for every image on this screen: keeps decoded resources on disk and fits
        // them into a 225×150 dp box.
        options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(ValueUtil.dp2px(this, 225), ValueUtil.dp2px(this, 150))
                .fitCenter();
        Glide.with(this)
                .load(R.mipmap.ic_connect_begin)
                .apply(options)
                .into(mCenterIv);
    }


    /**
     * The button always restarts a scan; it is made unclickable while searching or connecting.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startScan();
        }
    };

    /**
     * Called when a BLE scan begins. It greys out and disables the button so a second scan cannot
     * start, and shows the searching animation.
     */
    public void onSearchStart() {
        mBtn.setAlpha(0.6f);
        mBtn.setClickable(false);
        mTipTv.setText(getString(R.string.bt_searching));
        Glide.with(this)
                .asGif()
                .load(R.mipmap.gif_search)
                .apply(options)
                .into(mCenterIv);
    }

    /**
     * Called when a BLE scan ends with no BLE device connected. A non-empty list opens the
     * chooser; an empty or null list shows the "nothing found, search again" state.
     */
    public void onSearchStop(List<BluetoothDevice> deviceList) {
        mBtn.setAlpha(1f);
        mBtn.setClickable(true);
        mTipTv.setText(getString(R.string.bt_mode_tip));
        if (null != deviceList && deviceList.size() > 0) {
            showChooseDialog(deviceList);
            Glide.with(this).
                    load(R.mipmap.ic_connect_begin)
                    .apply(options)
                    .into(mCenterIv);

        } else {
            mTipTv.setText(getString(R.string.bt_search_null));
            mBtn.setText(getString(R.string.bt_search_again));
            Glide.with(this)
                    .load(R.mipmap.ic_connect_search_failed)
                    .apply(options)
                    .into(mCenterIv);
        }
    }

    /**
     * Unregisters both listeners so the application and RCSP instance stop calling back into this
     * finished screen.
     */
    @Override
    protected void onDestroy() {
        if (mJL_BluetoothRcsp != null)
            mJL_BluetoothRcsp.unregisterBluetoothCallback(mJL_BluetoothRcspCallback);
        if (null != notifyDialog) {
            // The dialog is dismissed only while it is showing and the activity is not yet
            // destroyed; the reference is dropped either way.
            if (notifyDialog.isShow() && !isDestroyed()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
        // 取消状态监听
        mApplication.unregisterBtConnectStatusCallbacks(statusCallback);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With a device connected, back behaves normally. Otherwise the first press shows a toast,
        // and a second press within TIME_INTERVAL releases the application and ends the process.
        // For example, a press at 10000 ms followed by one at 11500 ms exits, because 10000+2000 >
        // 11500, while a second press at 12500 ms only shows the toast again.
        if (checkDevIsConnected()) {
            super.onBackPressed();
        } else {
            if(mBackPressedTimes + TIME_INTERVAL > System.currentTimeMillis()){
                mApplication.release();
                System.exit(0);
            }else{
                String tip = getString(R.string.bt_not_connect_device)+","+getString(R.string.double_tap_to_exit);
                ToastUtil.showToastShort(tip);
            }
        }
        mBackPressedTimes = System.currentTimeMillis();
    }

    /**
     * Connected means the RCSP instance exists and reports a connected device.
     */
    private boolean checkDevIsConnected() {
        return mJL_BluetoothRcsp != null && mJL_BluetoothRcsp.getConnectedDevice() != null;
    }

    /**
     * Entered from statusCallback.onStarted; shows the connecting animation and blocks the button
     * until success or failure.
     */
    public void onConnecting() {
        mTipTv.setText(getString(R.string.bt_connecting));
        Glide.with(this)
                .asGif()
                .load(R.mipmap.gif_connecting)
                .apply(options)
                .into(mCenterIv);
        mBtn.setText(getString(R.string.bt_connect));
        mBtn.setClickable(false);

    }

    public void onFound(BluetoothDevice device) {
    }


    /**
     * Closes the chooser, shows the success state with a play-once GIF, then finishes the activity
     * straight away.
     */
    public void onConnectSuccessed() {
        Logcat.e(TAG, "------------------------onConnectSuccess--------------------");
        if (null != notifyDialog && notifyDialog.isShow()) {
            notifyDialog.dismiss();
        }
        if (null != mBtn) {
            mBtn.setText(getString(R.string.bt_connect_successed));
            mBtn.setClickable(false);
        }
        if (null != mTipTv) {
            mTipTv.setText(getString(R.string.bt_jieli_box));
        }
        Glide.with(this)
                .asGif()
                .load(R.mipmap.gif_connect_successed)
                .apply(options)
                .listener(requestListener)
                .into(mCenterIv)
        ;
        finish();
    }

    /**
     * Shared by the success and failure GIFs. It sets the loop count to one so the animation plays
     * a single time from the first frame. Returning false lets Glide still deliver the resource to
     * the ImageView.
     */
    private RequestListener<GifDrawable> requestListener = new RequestListener<GifDrawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
            try {
                resource.setLoopCount(1);
                resource.startFromFirstFrame();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Reached from statusCallback.onFailed; re-enables the button as "search again" so the user
     * can rescan.
     */
    public void onConnectFiled() {
        if (null != notifyDialog && notifyDialog.isShow()) {
            notifyDialog.dismiss();
        }
        mBtn.setText(getString(R.string.bt_search_again));
        mBtn.setClickable(true);
        mTipTv.setText(getString(R.string.bt_connect_failed));
        Glide.with(this)
                .asGif()
                .load(R.mipmap.gif_connect_failed)
                .apply(options)
                .listener(requestListener)
                .into(mCenterIv);
    }

    /**
     * RCSP events drive the scan: enabling the adapter starts a scan, each discovery adds to the
     * list, and BLE scan start and stop switch the screen state.
     */
    private JL_BluetoothRcspCallback mJL_BluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            super.onAdapterStatus(bEnabled, bHasBle);
            // Completes startScan's path on a disabled adapter: enable() there leads to this
            // event, which starts the actual scan.
            if (bEnabled) {
                startScan();
            }
        }

        @Override
        public void onDiscovery(BluetoothDevice device, byte[] scanRecord) {
            super.onDiscovery(device, scanRecord);
            // Only devices with a scan record and a non-empty name are kept, and a device already
            // in the list is not added again.
            if (null != scanRecord && device != null && !TextUtils.isEmpty(device.getName())) {
                if (!bluetoothDevices.contains(device)) {
                    bluetoothDevices.add(device);
                    onFound(device);
                }
            }
        }

        @Override
        public void onDiscoveryStatus(boolean bBle, boolean bStart) {
            super.onDiscoveryStatus(bBle, bStart);
            Logcat.e(tag, "onDiscoveryStatus  bStart=" + bStart + "" + bBle);
            // Classic-discovery status events are ignored; only BLE scans change the UI.
            if (bBle) {
                if (bStart) {
                    onSearchStart();
                } else {
                    // When the scan stops but a BLE device is already connected, no chooser is
                    // shown.
                    if (null == mJL_BluetoothRcsp.getConnectedBLEDevice()) {
                        onSearchStop(bluetoothDevices);
                    }
                }
            }
        }
    };
    /**
     * Connection progress from the application. Start, success and failure map to screen states;
     * retry counts and cancel are ignored.
     */
    private BtConnectStatusCallback statusCallback = new BtConnectStatusCallback() {
        @Override
        public void onStarted(BluetoothDevice bluetoothDevice) {
            onConnecting();
        }

        @Override
        public void onSuccessed(BluetoothDevice bluetoothDevice) {
            onConnectSuccessed();
        }

        @Override
        public void onFailed(BluetoothDevice bluetoothDevice) {
            onConnectFiled();
        }

        @Override
        public void onConnectingTimes(int connectTimes) {

        }

        @Override
        public void onCancel(BluetoothDevice bluetoothDevice) {

        }
    };

    /**
     * Resets the found list and, if Bluetooth is off, only enables it, leaving the scan to
     * onAdapterStatus. If it is on, any running scan is stopped before a new BLE scan with
     * Constant.SCAN_TIME_OUT is started.
     */
    public void startScan() {
        Logcat.e(tag, "startScan");
        if (mJL_BluetoothRcsp != null) {
            bluetoothDevices.clear();
            if (!mJL_BluetoothRcsp.isEnabled()) {
                mJL_BluetoothRcsp.enable();
            } else {
                mJL_BluetoothRcsp.stopScan();
                mJL_BluetoothRcsp.startBLEScan(Constant.SCAN_TIME_OUT);
            }
        }
    }

    private void showChooseDialog(List<BluetoothDevice> devices) {
        // The first call builds the list view, adapter and dialog; later calls only hand the new
        // device list to the existing adapter.
        if (null == notifyDialog) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.dialog_device_list, new RelativeLayout(this), false);
            recyclerView = (RecyclerView) view.findViewById(R.id.device_rc);
            recyclerView.setLayoutManager(new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false));
            deviceListAdapter = new DeviceListAdapter(devices, this);
            deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, BluetoothDevice device) {
                    // A tap only marks the row as selected; connecting waits for the dialog's
                    // right button.
                    deviceListAdapter.setSelect(pos);
                }
            });
            recyclerView.setAdapter(deviceListAdapter);
            notifyDialog = Jl_Dialog.builder().
                    title(getString(R.string.bt_searched_tip))
                    .left(getString(R.string.bt_cancle))
                    .right(getString(R.string.bt_connect))
                    .contentLayoutView(recyclerView)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            notifyDialog.dismiss();
                        }
                    }).rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // Connecting needs a selected device. Without one, the dialog stays
                            // open and a toast asks the user to choose.
                            if (deviceListAdapter.getSelectDevice() != null) {
                                mApplication.
                                        connectToBleDevice(deviceListAdapter.getSelectDevice());
                                notifyDialog.dismiss();
                            } else {
                                Toast.makeText(DeviceConnectActivity.this,
                                        getString(R.string.bt_select_device),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).build();
        } else {
            deviceListAdapter.setDevices(devices);
        }
        // Shown only if not already visible, so repeated scan stops do not stack the dialog.
        if (!notifyDialog.isShow()) {
            notifyDialog.show(getSupportFragmentManager(), "choose_device");
        }
    }
}
