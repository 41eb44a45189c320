/*
 * Binds each AlarmBean to a draggable list row that shows its name, repeat-day text, zero-padded
 * time and an on/off switch. Every bind sets the switch from the bean without firing a callback. A
 * user toggle is then passed to the registered OnAlarmOpenStateChangeListener, which acts on the
 * alarm.
 */
package com.jieli.ai_commonlib.ui.adapters;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.bluetooth.bean.AlarmBean;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class DefaultAlarmAdapter extends BaseItemDraggableAdapter<AlarmBean, BaseViewHolder> {


    /**
     * Stays null until the setter is called; until then, toggles are ignored rather than failing.
     */
    private OnAlarmOpenStateChangeListener mOnAlarmOpenStateChangeListener;

    public void setOnAlarmOpenStateChangeListener(OnAlarmOpenStateChangeListener onAlarmOpenStateChangeListener) {
        mOnAlarmOpenStateChangeListener = onAlarmOpenStateChangeListener;
    }

    public DefaultAlarmAdapter(@Nullable List<AlarmBean> data) {
        super(R.layout.item_default_alarm, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final AlarmBean alarmBean) {
        if (helper == null) return;
        ((TextView) helper.getView(R.id.tv_alarm_name)).setText(alarmBean.getName());
        ((TextView) helper.getView(R.id.tv_alarm_week)).setText(AlarmBean.getRepeatDescsModify(alarmBean));
        SwitchButton sw = helper.getView(R.id.sw_default_alarm);
        sw.setCheckedImmediatelyNoEvent(alarmBean.isOpen());// 设置无动画效果并且不会回调
        // A new listener is installed on every bind, so a recycled row's switch reports the bean
        // it now shows and not one bound earlier.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // The third argument is the bean's stored isOpen, not isChecked, so the listener
                // receives the state from before the toggle.
                if (mOnAlarmOpenStateChangeListener != null)
                    mOnAlarmOpenStateChangeListener.onAlarmOpen(v, alarmBean, alarmBean.isOpen());
            }
        });

        int hour = alarmBean.getHour();
        int min = alarmBean.getMin();
        // For hour 7 and min 5 this gives "07:05".
        String time = String.format("%02d", hour) + ":" + String.format("%02d", min);
        ((TextView) helper.getView(R.id.tv_alarm_time)).setText(time);
    }


    public interface OnAlarmOpenStateChangeListener {
        void onAlarmOpen(View view, AlarmBean alarmBean, boolean isOpen);
    }
}
