/*
 * Shows the device's alarm list and keeps it current by asking JL_AlramManager to reread it when
 * opened and then every 10 seconds while visible. Each new list reported by the manager replaces
 * the adapter data. Switch toggles go to the manager to open or close an alarm, and its success or
 * failure callbacks become toasts; on failure the list is redrawn so the switch returns to the
 * bean's state. A row tap or the add button stores the bean to edit in the manager and opens the
 * settings screen in a new activity. A disconnect reported by the RCSP callback finishes the
 * hosting activity.
 */
package com.jieli.ai_commonlib.ui.fragments.alarm;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.adapters.DefaultAlarmAdapter;
import com.jieli.ai_commonlib.utils.Constant;
import com.jieli.ai_commonlib.utils.JL_AlramManager;
import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultAlarmListFrament extends Jl_BaseFragment {
    private RecyclerView rcAlarmList;
    private String tag = getClass().getSimpleName();
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private DefaultAlarmAdapter mAlarmAdapter;
    /**
     * Finishing the activity closes the alarm screen when the connection drops, instead of leaving
     * up a list that can no longer be read or changed.
     */
    private JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // 2: device disconnected
            if (status == 2) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };
    private Handler mHandler;
    /**
     * Reschedules itself after each read, which gives a 10-second polling loop that runs until it
     * is removed from mHandler.
     */
    private Runnable readAlarmTask = new Runnable() {
        @Override
        public void run() {
            JL_AlramManager.getInstance().readAlarmList();
            mHandler.postDelayed(readAlarmTask, 10 * 1000);
        }
    };
    private JL_AlramManager.AlarmManagerStateChangeCallback alarmManagerStateChangeCallback = new JL_AlramManager.AlarmManagerStateChangeCallback() {
        @Override
        public void onAlarmListChange(List<AlarmBean> alarmBeans) {
            // Replaces the whole adapter list with the manager's list; the adapter then rebinds
            // each switch from the new beans.
            mAlarmAdapter.setNewData(alarmBeans);
        }

        @Override
        public void onDeviceNotConnected() {

        }

        @Override
        public void onAlarmOpenOrCloseFailed(AlarmBean alarmBean) {
            // The bean still holds its pre-toggle state, so an open bean means the close request
            // failed, and a closed bean means the open request failed.
            showToastShort(alarmBean.isOpen() ? R.string.alarm_close_failure : R.string.alarm_open_failure);
            // Rebinding resets each switch from its bean's isOpen, which undoes the user's toggle
            // on screen.
            mAlarmAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAlarmOpenOrCloseSuccessed(AlarmBean alarmBean) {
            showToastShort(alarmBean.isOpen() ? R.string.alarm_close_success : R.string.alarm_open_success);
        }

        @Override
        public void onSaveAlarmmFailed(AlarmBean alarmBean) {
        }

        @Override
        public void onSaveAlarmSuccessed(AlarmBean alarmBean) {
        }

        @Override
        public void onAlarmDeleteSuccessed(AlarmBean alarmBean) {
        }

        @Override
        public void onAlarmDeleteFilaed(AlarmBean alarmBean) {
        }

        @Override
        public void onAlarmListReadFailed() {
            showToastShort(R.string.alarm_list_read_failed);
        }

        @Override
        public void onAlarmInfoNotChange(AlarmBean alarmBean) {
        }
    };

    public static DefaultAlarmListFrament newInstance() {
        DefaultAlarmListFrament fragment = new DefaultAlarmListFrament();
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroyView, so list reports reach this fragment only
        // between these two callbacks.
        JL_AlramManager.getInstance().registerAlarmManagerStateChangeCallback(alarmManagerStateChangeCallback);
        // Bound to the main looper, so the polling task and each read it starts run on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Requires the host activity's application to be BluetoothApplication; if it returns a
        // null RCSP object, connection tracking is skipped.
        mJl_bluetoothRcsp = ((BluetoothApplication) (getActivity().getApplication())).getJl_bluetoothRcsp();
        if (mJl_bluetoothRcsp != null) {
            mJl_bluetoothRcsp.registerBluetoothCallback(callback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first stops a second onStart from starting a second polling chain. The first
        // poll runs 10 seconds after start because onActivityCreated already did an immediate
        // read.
        mHandler.removeCallbacks(readAlarmTask);
        mHandler.postDelayed(readAlarmTask, 10 * 1000);
    }

    @Override
    public void onStop() {
        // Stops polling while the fragment is not visible.
        mHandler.removeCallbacks(readAlarmTask);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the connection and alarm callbacks before the view goes away, so later
        // reports no longer reach this fragment.
        if (mJl_bluetoothRcsp != null) {
            mJl_bluetoothRcsp.unregisterBluetoothCallback(callback);
        }
        JL_AlramManager.getInstance().unregisterAlarmManagerStateChangeCallback(alarmManagerStateChangeCallback);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_alarm_list, container, false);
        rcAlarmList = root.findViewById(R.id.rc_alarm_list);
        initListView();
        Logcat.e(tag, "-----------------onCreateView------------");
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopView();
        // One immediate read fills the list without waiting for the first poll.
        JL_AlramManager.getInstance().readAlarmList();
    }

    private void initTopView() {
        // The cast requires the host to be FragmentContainerActivity, which supplies the title,
        // the right button and its icon.
        FragmentContainerActivity activity = ((FragmentContainerActivity) getActivity());
        activity.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the manager reports no free alarm slot, only a toast is shown and the
                // settings screen does not open.
                if (JL_AlramManager.getInstance().isAlarmFilled()) {
                    ToastUtil.showToastShort(R.string.alarm_set_num_is_full);
                    return;
                }
                // Clears any bean left from an earlier row tap, so the settings screen does not
                // receive a previously tapped alarm.
                JL_AlramManager.getInstance().setEditAlarmBean(null);
                toAlarmSettingFragment();
            }
        });
        activity.setTitle("闹钟");
        activity.updateRightViewIcon(R.mipmap.ic_add);
    }

    private void initListView() {
        List<AlarmBean> list = new ArrayList<>();
        mAlarmAdapter = new DefaultAlarmAdapter(list);
        mAlarmAdapter.setOnAlarmOpenStateChangeListener(new DefaultAlarmAdapter.OnAlarmOpenStateChangeListener() {
            @Override
            public void onAlarmOpen(View view, AlarmBean alarmBean, boolean isOpen) {
                JL_AlramManager.getInstance().openOrCloseAlram(alarmBean);
            }
        });
        mAlarmAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Looks up the bean by adapter position in the current data, so it reflects the
                // latest list set by onAlarmListChange.
                JL_AlramManager.getInstance().setEditAlarmBean(mAlarmAdapter.getData().get(position));
                toAlarmSettingFragment();
            }
        });
        // Replaces the identical listener set above; in both cases the manager gets the bean with
        // its pre-toggle isOpen state.
        mAlarmAdapter.setOnAlarmOpenStateChangeListener(new DefaultAlarmAdapter.OnAlarmOpenStateChangeListener() {
            @Override
            public void onAlarmOpen(View view, AlarmBean alarmBean, boolean isOpen) {
                JL_AlramManager.getInstance().openOrCloseAlram(alarmBean);
            }
        });
        rcAlarmList.setAdapter(mAlarmAdapter);

        rcAlarmList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    protected void toAlarmSettingFragment() {
        if (getContext() != null) {
            // Starts FragmentContainerActivity with the settings fragment's simple class name
            // under KEY_FRAGMENT_TAG. Nothing happens if the fragment has no context.
            Intent intent = new Intent(getContext(), FragmentContainerActivity.class);
            intent.putExtra(Constant.KEY_FRAGMENT_TAG, DefaultAlarmSettingFragment.class.getSimpleName());
            getContext().startActivity(intent);
        }
    }
}
