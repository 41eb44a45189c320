/*
 * Lists the files of one fixed device, set through setDeviceIndex, so that a pager can show one
 * such fragment per device. Navigation starts at the device root taken in onCreate. getDirFiles
 * asks for the page that follows the entries already shown, and handleDirCallback appends only
 * replies for this device and the directory now open. Tapping a folder goes down a level and
 * tapping the path goes up, and each step clears the list before loading again. The first load
 * starts when the read device becomes this fragment's device while the list is still empty.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class DefaultIndependentDeviceResFragment extends AbstractDeviceResFragment {

    private RecyclerView rcDeviceRes;
    private TextView tvcurrentPath, tvDeviceName, tvEmptyList;
    private ImageView ivPathback;
    private DefaultDeviceResAdapter mDefaultDeviceResAdapter;


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The path text and the back arrow both go up one level.
            if (v == tvcurrentPath || v == ivPathback) {
                handleCurrentPathClick();
            }
        }
    };

    /**
     * Must be called before the fragment is created, because onCreate and findViews read
     * deviceIndex; otherwise it stays -1.
     */
    public void setDeviceIndex(byte deviceIndex) {
        this.deviceIndex = deviceIndex;

    }

    public static DefaultIndependentDeviceResFragment newInstance() {
        return new DefaultIndependentDeviceResFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation begins at this device's root, so currentPath is never null once the fragment
        // is created.
        currentPath = mJl_bluetoothRcsp.getDeviceRootPath(deviceIndex);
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

        tvDeviceName.setText(getDeviceNameByIndex(deviceIndex));
        tvcurrentPath.setOnClickListener(onClickListener);
        ivPathback.setOnClickListener(onClickListener);
    }


    private void handleCurrentPathClick() {
        // The check uses the displayed text, case-insensitively, so a path shown as "root/" cannot
        // go up any further.
        if ("root/".equalsIgnoreCase(tvcurrentPath.getText().toString())) {
            return;
        }

        // The list is cleared before reloading so that getDirFiles computes a start index of 1 for
        // the parent directory.
        currentPath.back();
        mDefaultDeviceResAdapter.setNewData(new ArrayList<JL_FileInfoItem>());
        getDirFiles();
    }


    private void handlerListItemClick(JL_FileInfoItem fileInfoItem) {
        // Only non-regular entries (folders) are entered; tapping a regular file does nothing.
        if (!fileInfoItem.isRegFile()) {
            currentPath.append(fileInfoItem);//更新当前地址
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

    private void getDirFiles() {
        Logcat.i("getDirFiles", "------------------------------------getDirFiles----------------");
        tvcurrentPath.setText(currentPath.getPathString());
        // Start indexes begin at 1: an empty list asks from 1, and after 20 loaded entries the
        // next request asks from 21.
        currentPath.setStartIndex(mDefaultDeviceResAdapter.getData().size() + 1);
        // The reply comes back later through handleDirCallback and is not returned here.
        mJl_bluetoothRcsp.getFileDirs(currentPath, deviceIndex, pageSize, null);
    }

    @Override
    protected void handleDirCallback(JL_DevicePath path, List<JL_FileInfoItem> fileInfoItems, byte deviceIndex, boolean isEnd) {
        // All pager pages share one connection, so pages for another device are dropped here.
        if (this.deviceIndex != deviceIndex) {
            return;
        }

        // Drops a late reply for a directory the user has already left, by comparing its directory
        // index with the one now open.
        if (currentPath.getCurrentDirIndex() != path.getCurrentDirIndex()) {
            return;
        }
        tvcurrentPath.setText(path.getPathString());
        mDefaultDeviceResAdapter.addData(fileInfoItems);
        // isEnd stops further load-more requests; otherwise loadMoreComplete lets scrolling ask
        // for the next page.
        if (isEnd) {
            mDefaultDeviceResAdapter.loadMoreEnd();
        } else {
            mDefaultDeviceResAdapter.loadMoreComplete();
        }
    }

    @Override
    protected void onDeviceIndexChange(byte deviceIndex) {

        Logcat.i(TAG, "onDeviceIndexChange-----------deviceIndex=" + deviceIndex);
        // Loads only when this fragment's device becomes the read device and nothing is listed
        // yet, so switching pages back and forth keeps the entries already loaded.
        if (mDefaultDeviceResAdapter.getData().size() != 0 || deviceIndex != this.deviceIndex) {
            return;
        }

        // Requests currentPath as it stands, without the path text and start-index updates that
        // getDirFiles makes.
        mJl_bluetoothRcsp.getFileDirs(currentPath, deviceIndex, pageSize, null);


    }


}
