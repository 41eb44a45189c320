/*
 * Wraps a JL_BluetoothRcsp to read, save, toggle and delete device alarms, and forwards each
 * outcome to registered listeners. init must come first: it stores the Rcsp object and registers
 * an internal callback that passes alarm-list pushes on to listeners, and release unregisters it.
 * Each write operation checks for a connected device, sends the request, reports failure at once
 * if the send call returns nonzero, and handles the reply: 5 resends, other nonzero fails, 0
 * succeeds. A successful list read is not reported from its reply; the list arrives through the
 * registered callback instead.
 */
package com.jieli.ai_commonlib.utils;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

import java.util.ArrayList;
import java.util.List;

public class JL_AlramManager {
    /**
     * Null until init; every method except the edit-alarm accessors and listener registration
     * dereferences it, so calling them earlier throws NullPointerException.
     */
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    /**
     * Listeners are notified in registration order; register rejects entries already present by
     * equals.
     */
    private List<AlarmManagerStateChangeCallback> callbacks = new ArrayList<>();
    private static JL_AlramManager mInstance;
    /**
     * Alarm chosen for editing; stored as passed and handed out only through getEditAlarmBean.
     */
    private AlarmBean editAlarmBean;

    private JL_AlramManager() {
    }

    public void setEditAlarmBean(AlarmBean alarmBean) {
        this.editAlarmBean = alarmBean;
    }

    public AlarmBean getEditAlarmBean() {
        // Hands out editAlarmBean.copy() rather than the stored object, and null when none is set.
        return editAlarmBean == null ? null : editAlarmBean.copy();
    }

    public AlarmBean getAvailableAddAlarm() {
        return mJl_bluetoothRcsp.getAvailableAddAlarm();
    }

    public boolean isAlarmFilled() {
        return mJl_bluetoothRcsp.isAlarmFilled();
    }

    public static JL_AlramManager getInstance() {
        if (mInstance == null) {
            mInstance = new JL_AlramManager();
        }
        return mInstance;
    }

    public void init(JL_BluetoothRcsp Jl_bluetoothRcsp) {
        this.mJl_bluetoothRcsp = Jl_bluetoothRcsp;
        // This registration is what routes device alarm-list pushes to notifyOnAlarmListChange;
        // release unregisters the same callback object.
        mJl_bluetoothRcsp.registerBluetoothCallback(callback);
    }

    public void release() {
        mJl_bluetoothRcsp.unregisterBluetoothCallback(callback);
    }

    /**
     * 更新闹钟状态更新相关接口
     */
    public interface AlarmManagerStateChangeCallback {
        void onAlarmListChange(List<AlarmBean> alarmBeans);

        void onAlarmListReadFailed();

        void onDeviceNotConnected();

        void onAlarmDeleteSuccessed(AlarmBean alarmBean);

        void onAlarmDeleteFilaed(AlarmBean alarmBean);

        void onAlarmOpenOrCloseSuccessed(AlarmBean alarmBean);

        void onAlarmOpenOrCloseFailed(AlarmBean alarmBean);

        void onSaveAlarmSuccessed(AlarmBean alarmBean);

        void onSaveAlarmmFailed(AlarmBean alarmBean);

        void onAlarmInfoNotChange(AlarmBean alarmBean);
    }


    public void registerAlarmManagerStateChangeCallback(AlarmManagerStateChangeCallback callback) {
        // The contains check keeps a listener registered twice in the list only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterAlarmManagerStateChangeCallback(AlarmManagerStateChangeCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    /**
     * 开关闹钟
     *
     * @param alarmBean
     */
    public void openOrCloseAlram(AlarmBean alarmBean) {
        // When no device is connected, listeners get onDeviceNotConnected and no request is sent.
        if (checkDeviceConnected()) {
            int ret = mJl_bluetoothRcsp.openOrCloseAalarm(alarmBean, new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int ret, int data) {
                    super.onRespond(ret, data);
                    // 5: 设备忙，重试
                    if (ret == 5) {
                        // Resends at once with a new request and a new connection check; each
                        // further busy reply resends again.
                        openOrCloseAlram(alarmBean);
                    } else if (ret != 0) {
                        notifyOnAlarmOpenOrCloseFailed(alarmBean);
                    } else {
                        notifyOnAlarmOpenOrCloseSuccessed(alarmBean);
                    }
                }
            });
            // A nonzero return from the send call is reported as a failure here, separately from
            // any later reply.
            if (ret != 0) {
                notifyOnAlarmOpenOrCloseFailed(alarmBean);
            }
        }
    }

    public void deleteAlarm(AlarmBean alarmBean) {
        if (checkDeviceConnected()) {
            // The device alarm is chosen by alarmBean's index, so that index must match an alarm
            // on the device.
            int ret = mJl_bluetoothRcsp.deleteAlarm(alarmBean.getIndex(), new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int ret, int data) {
                    super.onRespond(ret, data);
                    // Same reply handling as openOrCloseAlram: 5 resends, other nonzero reports
                    // deletion failure, 0 reports success.
                    if (ret == 5) {
                        deleteAlarm(alarmBean);
                    } else if (ret != 0) {
                        notifyOnAlarmDeleteFailed(alarmBean);
                    } else {
                        notifyOnAlarmDeleteSuccessed(alarmBean);
                    }
                }
            });
            if (ret != 0) {
                notifyOnAlarmDeleteFailed(alarmBean);
            }
        }
    }

    public void saveAlarm(AlarmBean alarmBean) {
        if (checkDeviceConnected()) {
            // For an unchanged alarm, listeners get onAlarmInfoNotChange and nothing is sent; a
            // resend after a busy reply runs this check again.
            if (!mJl_bluetoothRcsp.isAlarmChange(alarmBean)) {
                notifyOnAlarmInfoNotChange(alarmBean);
                return;
            }
            int ret = mJl_bluetoothRcsp.addOrModifyAlarm(alarmBean, new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int ret, int data) {
                    super.onRespond(ret, data);
                    if (ret == 5) {
                        saveAlarm(alarmBean);
                    } else if (ret != 0) {
                        notifyOnSaveAlramFailed(alarmBean);
                    } else {
                        notifyOnSaveAlramSuccessed(alarmBean);
                    }
                }
            });
            if (ret != 0) {
                notifyOnSaveAlramFailed(alarmBean);
            }
        }
    }

    /**
     * 读取设备闹钟列表
     */
    public void readAlarmList() {
        // Unlike the write operations, a missing device sends no onDeviceNotConnected; the call
        // just does nothing.
        if (mJl_bluetoothRcsp.getConnectedDevice() != null) {
            int ret = mJl_bluetoothRcsp.readAlarmList(new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int ret, int data) {
                    super.onRespond(ret, data);
                    // A 0 reply notifies nothing here; the list reaches listeners through
                    // onAlarmListCallback of the registered callback.
                    if (ret == 5) {
                        readAlarmList();
                    } else if (ret != 0) {
                        notifyOnAlarmListReadFailed();
                    }
                }
            });
            if (ret != 0) {
                notifyOnAlarmListReadFailed();
            }
        }
    }

    private boolean checkDeviceConnected() {
        // Shared connection check for the three write operations; it also notifies listeners when
        // it fails.
        boolean result = mJl_bluetoothRcsp.getConnectedDevice() != null;
        if (!result) {
            notifyOnDeviceNotConnected();
        }
        return result;
    }


    private JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int connectStatus) {
            super.onConnection(device, connectStatus);
        }

        @Override
        public void onAlarmListCallback(List<AlarmBean> alarmBeanList) {
            super.onAlarmListCallback(alarmBeanList);
            // Passes the device's list object straight to each listener in turn.
            notifyOnAlarmListChange(alarmBeanList);
        }
    };

    private void notifyOnDeviceNotConnected() {
        // Each notify method calls every listener synchronously on the thread that invoked it,
        // such as the one delivering an Rcsp reply.
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onDeviceNotConnected();
        }
    }

    private void notifyOnAlarmOpenOrCloseFailed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmOpenOrCloseFailed(alarmBean);
        }
    }

    private void notifyOnAlarmOpenOrCloseSuccessed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmOpenOrCloseSuccessed(alarmBean);
        }
    }

    private void notifyOnAlarmDeleteSuccessed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmDeleteSuccessed(alarmBean);
        }
    }

    private void notifyOnAlarmDeleteFailed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmDeleteFilaed(alarmBean);
        }
    }

    private void notifyOnAlarmListChange(List<AlarmBean> alarmBeans) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmListChange(alarmBeans);
        }
    }

    private void notifyOnAlarmListReadFailed() {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmListReadFailed();
        }
    }

    private void notifyOnSaveAlramFailed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onSaveAlarmmFailed(alarmBean);
        }
    }

    private void notifyOnSaveAlramSuccessed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onSaveAlarmSuccessed(alarmBean);
        }
    }

    private void notifyOnAlarmInfoNotChange(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmInfoNotChange(alarmBean);
        }
    }

}
