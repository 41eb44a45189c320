/*
 * Lists files for whichever device the connection reports as the read device, instead of one fixed
 * device. Each new read-device report runs onDeviceIndexChange, which sets deviceIndex, the label
 * and the root path and then reloads from the start. Tapping the device name asks for the next
 * device, and its result arrives through that same report. Folder navigation and paging work as in
 * the independent fragment, but replies are filtered by device only. currentPath is set only by a
 * device report, so nothing is listed before the first report.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.adapters.DefaultDeviceResAdapter;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_DevicePath;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_FileInfoItem;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;

import java.util.ArrayList;
import java.util.List;

public class DefaultMergeDeviceResFragment extends AbstractDeviceResFragment {

    private RecyclerView rcDeviceRes;
    private TextView tvcurrentPath, tvDeviceName, tvEmptyList;
    private ImageView ivPathback;
    private DefaultDeviceResAdapter mDefaultDeviceResAdapter;


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvcurrentPath || v == ivPathback) {
                handleCurrentPathClick();
            } else if (v == tvDeviceName) {
                // The device name is clickable here and moves to the next device.
                handleDeviceNamePathClick();

            }
        }
    };

    public static Fragment newInstance() {
        return new DefaultMergeDeviceResFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_default_device_res, container, false);
        findViews(v);
        initListView();
        return v;
    }

    private void findViews(View v) {
        rcDeviceRes = (RecyclerView) v.findViewById(R.id.rc_device_res_list);
        tvcurrentPath = (TextView) v.findViewById(R.id.tv_device_current);
        tvDeviceName = (TextView) v.findViewById(R.id.tv_device_name);
        ivPathback = (ImageView) v.findViewById(R.id.iv_device_current);
        tvEmptyList = (TextView) v.findViewById(R.id.tv_device_card_empty_view);


        // Unlike the independent fragment, no name is set here; onDeviceIndexChange fills it in
        // once a device is reported.
        tvcurrentPath.setOnClickListener(onClickListener);
        tvDeviceName.setOnClickListener(onClickListener);
        ivPathback.setOnClickListener(onClickListener);
    }


    private void handleCurrentPathClick() {
        // Going up stops at the displayed "root/" path, compared case-insensitively.
        if ("root/".equalsIgnoreCase(tvcurrentPath.getText().toString())) {
            return;
        }

        // The list is cleared before reloading so that the parent directory is requested from
        // index 1.
        currentPath.back();
        mDefaultDeviceResAdapter.setNewData(new ArrayList<JL_FileInfoItem>());
        getDirFiles();
    }

    private void handleDeviceNamePathClick() {
        // The list is rebuilt only when the callback later reports a new read-device index; this
        // call does not change it directly.
        nextDevice(true);//切换设备
    }


    private void handlerListItemClick(JL_FileInfoItem fileInfoItem) {
        // A folder is entered; a plain file is left as it is.
        if (fileInfoItem.isRegFile()) {
        } else {
            currentPath.append(fileInfoItem);
            mDefaultDeviceResAdapter.setNewData(new ArrayList<JL_FileInfoItem>());
            getDirFiles();
        }
    }


    private void initListView() {
        mDefaultDeviceResAdapter = new DefaultDeviceResAdapter();
        mDefaultDeviceResAdapter.disableLoadMoreIfNotFullPage(rcDeviceRes);
        mDefaultDeviceResAdapter.setEnableLoadMore(true);
        rcDeviceRes.setAdapter(mDefaultDeviceResAdapter);
        mDefaultDeviceResAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getDirFiles();
            }
        }, rcDeviceRes);
        mDefaultDeviceResAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                handlerListItemClick(mDefaultDeviceResAdapter.getItem(position));
            }
        });
        rcDeviceRes.setHasFixedSize(true);
        rcDeviceRes.setLayoutManager(new LinearLayoutManager(getContext()));
        rcDeviceRes.addItemDecoration(new CommonDecoration(getContext(), 1, Color.GRAY, 1));
    }

    /** Shows the current path and asks for the page after the entries already loaded. */
    private void getDirFiles() {
        tvcurrentPath.setText(currentPath.getPathString());
        // Start indexes are 1-based: after 40 loaded entries the request starts at 41.
        currentPath.setStartIndex(mDefaultDeviceResAdapter.getData().size() + 1);
        mJl_bluetoothRcsp.getFileDirs(currentPath, deviceIndex, pageSize, null);
    }


    @Override
    protected void handleDirCallback(JL_DevicePath path, List<JL_FileInfoItem> fileInfoItems, byte deviceIndex, boolean isEnd) {
        // Replies are matched only by device, not by directory index, and the path text is not
        // taken from the reply.
        if (currentDeviceIndex != deviceIndex)
            return;
        // Pages are appended to the list; isEnd ends load-more, and any other reply re-arms it.
        mDefaultDeviceResAdapter.addData(fileInfoItems);
        if (isEnd) {
            mDefaultDeviceResAdapter.loadMoreEnd();
        } else {
            mDefaultDeviceResAdapter.loadMoreComplete();
        }
    }

    @Override
    protected void onDeviceIndexChange(byte deviceIndex) {

        Logcat.i(TAG, "onDeviceIndexChange-----------deviceIndex=" + deviceIndex);

        // Unlike the independent fragment, deviceIndex here follows the current read device
        // instead of staying fixed; the list starts again from that device's root.
        this.deviceIndex = deviceIndex;
        // The label, the root path and an empty list are reset together, so getDirFiles requests
        // the new device's root from index 1.
        tvDeviceName.setText(getDeviceNameByIndex(deviceIndex));
        currentPath = mJl_bluetoothRcsp.getDeviceRootPath(deviceIndex);
        mDefaultDeviceResAdapter.setNewData(new ArrayList<JL_FileInfoItem>());
        getDirFiles();


    }


}
