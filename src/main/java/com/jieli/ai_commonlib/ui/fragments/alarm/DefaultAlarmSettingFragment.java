/*
 * Shows an edit screen for one alarm, made of hour and minute wheels, a name, a repeat mode and an
 * on/off switch, and writes each change straight into a single AlarmBean taken from
 * JL_AlramManager. That bean is either the alarm chosen for editing or, when none was chosen, a
 * free slot given default values for a new alarm. Nothing reaches the manager until the toolbar
 * save button runs saveAlarm, which checks the name and repeat mode first. The manager's callback
 * then reports the result, and success or a successful delete closes the host activity. The name,
 * repeat and weekday dialogs are built lazily, kept and reused, and each confirm funnels through
 * refreshAlarmInfo, which copies dialog state into the bean and redraws the labels.
 */
package com.jieli.ai_commonlib.ui.fragments.alarm;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.utils.JL_AlramManager;
import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits alarmBean in place; every listener below mutates that same instance, so cancelling the
 * screen without saving leaves the manager's copy untouched only if the manager handed out a
 * separate object.
 */
public class DefaultAlarmSettingFragment extends Jl_BaseFragment {
    private WheelView hourPicker;
    private WheelView minPicker;
    private TextView tvName;
    private TextView tvRepeat;
    private RelativeLayout rlName;
    private RelativeLayout rlRepeat;
    private Button btnDeleteAlarm;
    /**
     * Null only when there is neither an alarm to edit nor a free slot; in that case the activity
     * is finished and no view is built.
     */
    private AlarmBean alarmBean;
    /**
     * Kept for editing an existing alarm and replaced in onCreate on the new-alarm path;
     * initTopView compares it against that replacement text to decide whether delete is offered.
     */
    private String title = "闹钟编辑";
    private Jl_Dialog namedDialog;
    private Jl_Dialog repeatDialog;
    private Jl_Dialog weekDialog;
    /**
     * Seven weekday boxes from the week dialog; box i corresponds to bit i+1 of the repeat mode.
     */
    private CheckBox[] weeks;
    /**
     * Four mutually exclusive repeat choices in layout order, handled by index 0 to 3 in
     * refreshAlarmInfo and getRepeatChoseView.
     */
    private CheckBox[] repeats;
    /**
     * Exists only after the name dialog has been built once; refreshAlarmInfo skips the name while
     * it is null.
     */
    private EditText etName;
    private SwitchButton swOpenStatus;
    private JL_BluetoothRcsp mJl_bluetoothRcsp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An alarm selected for editing takes priority, and a new slot is requested only when none
        // is set.
        alarmBean = JL_AlramManager.getInstance().getEditAlarmBean();
        if (alarmBean == null) {
            title = "新建闹钟";
            alarmBean = JL_AlramManager.getInstance().getAvailableAddAlarm();
            if (alarmBean != null) {
                alarmBean.setName("新建闹钟");
                // Defaults a new alarm to repeat mode 1, the value that getRepeatChoseView maps to
                // the first repeat choice, so checkRepeatMode passes without the user opening the
                // repeat dialog.
                alarmBean.setRepeatMode((byte) 1);
                alarmBean.setOpen(true);
            }
        }
        // Covers both the case where no slot is free and the case where the lookup failed; later
        // lifecycle methods guard on alarmBean for this reason.
        if (alarmBean == null) {
            getActivity().finish();
        }
        BluetoothApplication application = ((BluetoothApplication) getActivity().getApplication());
        mJl_bluetoothRcsp = application.getJl_bluetoothRcsp();
        // The callback is registered only when the application provides an Rcsp instance, and
        // onDestroyView unregisters it under the same check.
        if(mJl_bluetoothRcsp != null){
            mJl_bluetoothRcsp.registerBluetoothCallback(callback);
        }
    }

    private JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // A connection status of 2 closes the screen; the activity null check covers a
            // callback arriving after the fragment has detached.
            if(status == 2){
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an alarm (no free slot) the screen is already closing and shows nothing.
        if (alarmBean == null) {
            return null;
        }
        // The view and the manager callback are only set up when an alarm exists, matching the
        // early null return above.
        View root = inflater.inflate(R.layout.fragment_defalut_alarm_setting, container, false);
        initView(root);
        JL_AlramManager.getInstance().registerAlarmManagerStateChangeCallback(alarmManagerStateChangeCallback);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Toolbar setup waits until the host activity exists, and is skipped on the closing path
        // where there is no alarm.
        super.onActivityCreated(savedInstanceState);
        if (alarmBean != null) {
            initTopView();
        }
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before the view goes, so no result callback can try to finish
        // the activity or toast through a dead view.
        if(mJl_bluetoothRcsp != null){
            mJl_bluetoothRcsp.unregisterBluetoothCallback(callback);
        }
        JL_AlramManager.getInstance().unregisterAlarmManagerStateChangeCallback(alarmManagerStateChangeCallback);
        super.onDestroyView();
    }

    public static Jl_BaseFragment newInstance() {
        return new DefaultAlarmSettingFragment();
    }

    private void initView(View view) {
        hourPicker = view.findViewById(R.id.hour);
        minPicker = view.findViewById(R.id.min);
        tvName = view.findViewById(R.id.tv_alarm_name);
        tvRepeat = view.findViewById(R.id.tv_alarm_repeat);
        rlName = view.findViewById(R.id.rl_alarm_name);
        rlRepeat = view.findViewById(R.id.rl_alarm_repeat);
        btnDeleteAlarm = view.findViewById(R.id.btn_del_alarm);
        swOpenStatus = view.findViewById(R.id.sw_default_alarm_setting);

        tvName.setText(alarmBean.getName());
        tvRepeat.setText(AlarmBean.getRepeatDescsModify(alarmBean));
        // The NoEvent setter puts the switch in its starting state without firing the listener
        // attached below.
        swOpenStatus.setCheckedImmediatelyNoEvent(alarmBean.isOpen());

        rlRepeat.setOnClickListener(clickListener);
        rlName.setOnClickListener(clickListener);
        btnDeleteAlarm.setOnClickListener(clickListener);
        swOpenStatus.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmBean.setOpen(isChecked);
            }
        });

        // Shared styling for both wheels: text size, five visible rows and the line spacing
        // multiplier.
        int textSize = 20;
        int visibilityCount = 5;
        float multiplier = 3f;

        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setRatio(0);//线比率。0-1
        config.setColor(0xFF888888);//线颜色

        // Each list index equals its value, so index 7 shows "07" and means hour 7; this lets the
        // wheels select by bean value and store the index back directly.
        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        int i;
        for (i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }

        for (i = 0; i < 60; i++) {
            mins.add(String.format("%02d", i));
        }
        hourPicker.setUseWeight(true);
        hourPicker.setTextColor(0xFF000000);
        hourPicker.setTextSize(textSize);
        hourPicker.setVisibleItemCount(visibilityCount);
        hourPicker.setDividerConfig(config);
        hourPicker.setItems(hours);
        // Selects the row matching the stored hour, which relies on getHour returning a value from
        // 0 to 23 that is a valid index into the 24 items.
        hourPicker.setSelectedIndex(alarmBean.getHour());
        hourPicker.setLineSpaceMultiplier(multiplier);
        hourPicker.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Stores the index as the hour with a byte cast; the largest index, 23 for hours
                // and 59 for minutes, fits in a byte.
                alarmBean.setHour((byte) index);
            }
        });

        minPicker.setUseWeight(true);
        minPicker.setTextSize(textSize);
        minPicker.setTextColor(0xFF000000);
        minPicker.setDividerConfig(config);
        minPicker.setVisibleItemCount(visibilityCount);
        minPicker.setLineSpaceMultiplier(multiplier);
        minPicker.setItems(mins);
        minPicker.setSelectedIndex(alarmBean.getMin());

        minPicker.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                alarmBean.setMin((byte) index);
            }
        });
    }

    /**
     * Only the name and repeat labels are redrawn, because the wheels and the switch already show
     * the bean's state.
     */
    private void refreshView() {
        tvName.setText(alarmBean.getName());
        tvRepeat.setText(AlarmBean.getRepeatDescsModify(alarmBean));
    }

    private void initTopView() {
        // The cast assumes the fragment is hosted by FragmentContainerActivity, whose right
        // toolbar button becomes the save action.
        FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
        activity.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
        activity.setTitle(title);
        activity.updateRightViewIcon(R.mipmap.ic_save);
        // The delete button is hidden for a new alarm, since that slot has not been saved yet.
        btnDeleteAlarm.setVisibility(title.equals("新建闹钟") ? View.GONE : View.VISIBLE);
    }

    /**
     * One listener serves the three clickable views and tells them apart by identity; delete only
     * sends the request, and the screen closes in onAlarmDeleteSuccessed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == rlName) {
                showNamedDialog();
            } else if (v == rlRepeat) {
                showRepeatDialog();
            } else if (v == btnDeleteAlarm) {
                JL_AlramManager.getInstance().deleteAlarm(alarmBean);
            }
        }
    };

    /**
     * Saving is attempted only when both checks pass, and each failed check shows its own toast.
     */
    private void saveAlarm() {
        Logcat.e(TAG, "save alarm:" + alarmBean.toString());
        if (checkName(alarmBean.getName()) && checkRepeatMode()) {
            JL_AlramManager.getInstance().saveAlarm(alarmBean);
        }
    }

    /**
     * The manager reports save and delete outcomes here; the list and open or close events are
     * ignored on this screen.
     */
    private JL_AlramManager.AlarmManagerStateChangeCallback alarmManagerStateChangeCallback = new JL_AlramManager.AlarmManagerStateChangeCallback() {
        @Override
        public void onAlarmListChange(List<AlarmBean> alarmBeans) {

        }

        @Override
        public void onAlarmOpenOrCloseFailed(AlarmBean alarmBean) {

        }

        @Override
        public void onAlarmOpenOrCloseSuccessed(AlarmBean alarmBean) {

        }

        @Override
        public void onAlarmDeleteFilaed(AlarmBean alarmBean) {
            showToastShort(R.string.alarm_delete_failure);
        }

        // A successful delete closes the editor, and the null check guards against a detached
        // fragment.
        @Override
        public void onAlarmDeleteSuccessed(AlarmBean alarmBean) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onSaveAlarmmFailed(AlarmBean alarmBean) {
            showToastShort(R.string.save_alarm_failed);

        }

        // Only a successful save closes the screen; failure, unchanged data and no connection each
        // leave it open with a toast.
        @Override
        public void onSaveAlarmSuccessed(AlarmBean alarmBean) {
            showToastShort(R.string.save_alarm_success);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onAlarmInfoNotChange(AlarmBean alarmBean) {
            showToastShort(R.string.save_alarm_failed_no_modify);

        }

        @Override
        public void onAlarmListReadFailed() {

        }

        @Override
        public void onDeviceNotConnected() {
            showToastShort(R.string.ble_not_connected);
        }
    };


    /**
     * Rejects an empty or null name, and accepts at most 24 bytes in GBK, where each Chinese
     * character takes 2 bytes and each ASCII letter 1.
     */
    private boolean checkName(String name) {
        boolean result;
        if (TextUtils.isEmpty(name)) {
            showToastShort(R.string.alarm_name_can_not_be_empty);
            result = false;
        } else {
            try {
                byte[] data = name.getBytes("gbk");
                // For example, 12 Chinese characters make 24 bytes and pass, while 13 make 26 and
                // are rejected; 24 ASCII letters also pass.
                if (data.length > 8 * 3) {
                    showToastShort(R.string.alarm_name_length_too_long);
                    result = false;
                } else {
                    result = true;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = false;
                showToastShort(R.string.alarm_name_format_error);
            }

        }
        return result;
    }

    /**
     * Repeat mode 0 means no day and no once flag is set, so the alarm would never fire and saving
     * is refused.
     */
    private boolean checkRepeatMode() {
        boolean result;
        if (alarmBean.getRepeatMode() == 0) {
            result = false;
            showToastShort(R.string.choose_repeat_mode_tip);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The dialog and its checkboxes are created once, so ticks persist between openings, and the
     * boxes are seeded from the bean only on that first build.
     */
    private void showWeekDialog() {
        if (weekDialog == null) {
            weekDialog = Jl_Dialog.builder()
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.confirm))
                    .contentLayoutView(getWeekChoseView())
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // The bean is updated before the check, so a confirm with no day
                            // ticked still writes repeat mode 0 into it while the dialog stays
                            // open with a tip.
                            refreshAlarmInfo();
                            if (alarmBean.getRepeatMode() == 0) {
                                showToastShort(R.string.choose_repeat_mode_tip);
                            } else {
                                dialogFragment.dismiss();
                            }

                        }
                    })
                    .build();
        }
        // The isShow check avoids showing a dialog that is already visible; all three dialogs use
        // the same fragment tag.
        if (!weekDialog.isShow()) {
            weekDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    /**
     * This dialog is built once, so its radio state reflects the bean only as it was at first
     * opening; later openings show the last ticks.
     */
    private void showRepeatDialog() {
        if (repeatDialog == null) {
            repeatDialog = Jl_Dialog.builder()
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.confirm))
                    .contentLayoutView(getRepeatChoseView())
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // Confirming applies the selected preset, or reads the weekday boxes
                            // if the custom choice is ticked, before checking that the mode is
                            // nonzero.
                            refreshAlarmInfo();
                            if (alarmBean.getRepeatMode() == 0) {
                                showToastShort(R.string.choose_repeat_mode_tip);
                            } else {
                                dialogFragment.dismiss();
                            }
                        }
                    })
                    .build();
        }

        if (!repeatDialog.isShow()) {
            repeatDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    /**
     * Called by the confirm button of every dialog, and it copies from every dialog built so far,
     * so confirming one dialog also reapplies the current text in etName and the current repeat
     * ticks.
     */
    private void refreshAlarmInfo() {
        if (etName != null) {
            alarmBean.setName(etName.getText().toString());
        }
        if (repeats != null) {
            // Repeat mode: 1 = once, otherwise bits 1-7 mark the selected weekdays
            if (repeats[0].isChecked()) {
                alarmBean.setRepeatMode((byte) 1);
            } else if (repeats[1].isChecked()) {
                // 62 is binary 0111110, which sets bits 1 through 5.
                alarmBean.setRepeatMode((byte) 62);
            } else if (repeats[2].isChecked()) {
                // As a byte, -2 is 0xFE, which sets bits 1 through 7 and leaves bit 0 clear.
                alarmBean.setRepeatMode((byte) -2);
            } else if (repeats[3].isChecked()) {
                if (weeks != null) {
                    byte repeat = 0;
                    // Box i sets bit i, and the shift below moves each bit up by one, so bit 0
                    // stays free for the once value 1.
                    for (int i = 0; i < weeks.length; i++) {
                        if (weeks[i].isChecked()) {
                            int temp = 0x01 << i;
                            repeat |= temp;
                        }
                    }
                    // For example, boxes 0 and 2 ticked give 0b101 = 5, which shifts to 10 (bits 1
                    // and 3); all seven ticked give 127, which shifts to 254 and casts to -2, the
                    // same value as the third preset.
                    repeat = (byte) (repeat << 1);
                    alarmBean.setRepeatMode(repeat);
                }
            }
        }
        refreshView();
    }

    private View getWeekChoseView() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_week, null, false);
        // The array is filled with the layout's CheckBox children in child order, and other child
        // views are skipped.
        weeks = new CheckBox[7];
        int index = 0;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof CheckBox) {
                weeks[index] = (CheckBox) view;
                // Reads bit index+1 of the repeat mode; with mode -2, sign extension still leaves
                // the low bit at 1 for every shift from 1 to 7, so all boxes start ticked.
                byte temp = (byte) (alarmBean.getRepeatMode() >> (index + 1));
                temp = (byte) (temp & 0x01);
                weeks[index].setChecked(temp == 1);
                index++;
            }
        }
        return linearLayout;
    }

    /**
     * The four boxes are made to act as a single-choice group, and the custom choice hands off to
     * the weekday dialog.
     */
    private View getRepeatChoseView() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_repeat, null, false);
        repeats = new CheckBox[4];
        int index = 0;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof CheckBox) {
                repeats[index] = (CheckBox) view;
                repeats[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ticks only the clicked box and clears the others, giving radio behaviour
                        // with plain checkboxes.
                        for (int j = 0; j < repeats.length; j++) {
                            repeats[j].setChecked(v == repeats[j]);
                        }
                        // Picking the custom choice closes this dialog without confirming it; the
                        // weekday dialog's confirm then reads repeats[3] as ticked and builds the
                        // mask from the day boxes.
                        if (repeats[3].isChecked() && repeatDialog != null) {
                            repeatDialog.dismiss();
                            showWeekDialog();
                        }
                    }
                });
                index++;
            }
        }
        // Maps the stored mode back to a choice: 1, 62 and -2 are the presets, and any other
        // nonzero value counts as custom; 0 leaves every box unticked.
        if (alarmBean.getRepeatMode() == 1) {
            repeats[0].setChecked(true);
        } else if (alarmBean.getRepeatMode() == 62) {
            repeats[1].setChecked(true);
        } else if (alarmBean.getRepeatMode() == -2) {
            repeats[2].setChecked(true);
        } else if (alarmBean.getRepeatMode() != 0) {
            repeats[3].setChecked(true);
        }

        return linearLayout;
    }

    /**
     * The name field is filled from the bean only when the dialog is first built; after a cancel
     * the edited text stays in etName and is applied by any later confirm.
     */
    private void showNamedDialog() {
        if (namedDialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_named, null, false);
            etName = view.findViewById(R.id.et_alarm_named);

            etName.setText(alarmBean.getName());
            namedDialog = Jl_Dialog.builder()
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.confirm))
                    .contentLayoutView(view)
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // The name is validated before anything is copied, so an empty or too
                            // long name keeps the dialog open and the bean unchanged.
                            if (checkName(etName.getText().toString())) {
                                refreshAlarmInfo();
                                dialogFragment.dismiss();
                            }
                        }
                    })
                    .build();
        }

        if (!namedDialog.isShow()) {
            namedDialog.show(getFragmentManager(), "named_alarm");
        }
    }
}
