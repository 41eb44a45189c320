/*
 * Shows or hides a menu's alarm item depending on whether JL_BluetoothRcsp.isAlarmEnable reports
 * alarm support for the given capability value.
 */
package com.jieli.ai_commonlib.utils;

import android.view.Menu;
import android.view.MenuItem;

import com.jieli.ai_commonlib.R;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.Logcat;

public class CommonlibUtil {


    private static String tag = "CommonlibUtil";

    /**
     * 初始化闹钟菜单
     *
     * @param menu
     */
    public static void initMune(Menu menu, int EnableValue) {

        MenuItem alarm = menu.findItem(R.id.alarm);
        Logcat.e(tag, "-------------initMune--------------" + EnableValue);
        Logcat.e(tag, "-------------initMune--------------alarm find  " + (alarm == null));

        // A menu without an R.id.alarm item is left unchanged; the log line above prints true in
        // that case.
        if (alarm != null) {
            alarm.setVisible(JL_BluetoothRcsp.isAlarmEnable(EnableValue));
        }
    }

}
