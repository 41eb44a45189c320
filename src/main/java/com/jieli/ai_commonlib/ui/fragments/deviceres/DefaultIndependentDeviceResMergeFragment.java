/*
 * Shows two file-list pages in a ViewPager: page 0 lists device 0 and page 1 lists device 2.
 * Selecting a page makes that page's device the read device, and each page then starts its own
 * load when that device is reported. The button flips between the pages. An RCSP callback records
 * the last reported read-device index and does nothing else with it. The callback is registered in
 * onCreate and removed in onDestroyView.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.ai_commonlib.R;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;

public class DefaultIndependentDeviceResMergeFragment extends Fragment {

    private ViewPager mViewPager;
    private MusicAdapter mAdapter;


    /**
     * Written only by the callback below and not read elsewhere in this class.
     */
    private byte currentDeviceIndex = -1;


    public static DefaultIndependentDeviceResMergeFragment newInstance() {
        return new DefaultIndependentDeviceResMergeFragment();
    }

    private JL_BluetoothRcsp mJl_bluetoothRcsp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothApplication application = (BluetoothApplication) getActivity().getApplication();
        mJl_bluetoothRcsp = application.getJl_bluetoothRcsp();
        mJl_bluetoothRcsp.registerBluetoothCallback(callback);
    }


    private JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {


        @Override
        public void onCurrentReadDeviceIndexChange(byte deviceIndex) {
            super.onCurrentReadDeviceIndexChange(deviceIndex);
            if (currentDeviceIndex != deviceIndex) {
                currentDeviceIndex = deviceIndex;

            }

        }
    };


    @Override
    public void onDestroyView() {
        mJl_bluetoothRcsp.unregisterBluetoothCallback(callback);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_default_independent_device_res_merge, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.music_view_pager);
        v.findViewById(R.id.btn_switch_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips 0 to 1 and 1 to 0, which fires onPageSelected and switches the read
                // device.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() == 0 ? 1 : 0);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is built here with the child fragment manager, so the two pages are nested
        // inside this fragment.
        initViewPager();
    }

    private void initViewPager() {
        mAdapter = new MusicAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mAdapter.notifyDataSetChanged();
        // With only two pages, a limit of 2 keeps both fragments and their registered callbacks
        // alive.
        mViewPager.setOffscreenPageLimit(2);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            // This mapping must match getItem: position 0 is device 0 and position 1 is device 2.
            if (position == 0) {
                mJl_bluetoothRcsp.switchReadDevice((byte) 0, null);
            } else if (position == 1) {
                mJl_bluetoothRcsp.switchReadDevice((byte) 2, null);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class MusicAdapter extends FragmentPagerAdapter {

        private MusicAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);


        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, so the null default is never returned.
            DefaultIndependentDeviceResFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = DefaultIndependentDeviceResFragment.newInstance();
                    // The index is set before the pager adds the fragment, so its onCreate finds
                    // the right device root.
                    fragment.setDeviceIndex((byte) 0);
                    break;
                case 1:
                    fragment = DefaultIndependentDeviceResFragment.newInstance();
                    fragment.setDeviceIndex((byte) 2);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
