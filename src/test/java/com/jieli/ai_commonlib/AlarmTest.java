/*
 * Robolectric tests that drive the main menu's alarm entry into the library's alarm list and
 * editor, against alarms put on the device through the SDK's RCSP object. Each test opens the list
 * with openAlarmEntry, which fills the shared fields list and rows that the other helpers read, so
 * it must run before edit or row. Alarms are written to the device directly by addToDevice. Taps
 * go through SdkDevice.tap, so posted work runs and the list is laid out again before its rows are
 * read. The dialog helpers find the editor's dialogs by the fragment tag named_alarm.
 */
package com.jieli.ai_commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.adapters.DefaultAlarmAdapter;
import com.jieli.bluetooth.bean.AlarmBean;
import com.lorvomex.discolordj.AppStart;
import com.lorvomex.discolordj.DiscolorDJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Job 4: the main menu's alarm entry (light button, capability bit 0x10 without 0x20), the
 * library's alarm list and alarm editor on the SDK's alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Activity list;
    private RecyclerView rows;

    /** The main menu's light button, which is the alarm entry for a device with bit 0x10 only. */
    private void openAlarmEntry() throws Exception {
        Activity menu = AppStart.launch();
        // The capability value is set after launch and before the click, so the click sees only
        // bit 0x10.
        DiscolorDJ.on_line_decive = 0x10;
        menu.findViewById(com.ruimatech.SpeakerPro.R.id.sib_light).performClick();
        list = SdkDevice.next(menu);
        rows = list.findViewById(R.id.rc_alarm_list);
        // Tapping the list runs posted work and lays it out, so the RecyclerView has child rows to
        // read.
        SdkDevice.tap(rows);
    }

    private static void addToDevice(String name, int repeat, boolean open) {
        // The SDK supplies the bean for the next free slot. The null callback means no reply is
        // awaited, so callers idle or tap again before reading the list.
        AlarmBean bean = SdkDevice.rcsp().getAvailableAddAlarm();
        bean.setName(name);
        bean.setRepeatMode((byte) repeat);
        bean.setOpen(open);
        SdkDevice.rcsp().addOrModifyAlarm(bean, null);
    }

    private String row(int position, int id) {
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Opens the editor for a row, or for a new alarm ("+") with position -1. */
    private Activity edit(int position) {
        // Position -1 taps the title bar's right icon, the add button. Any other value taps that
        // row, which must already be laid out.
        SdkDevice.tap(position < 0 ? list.findViewById(R.id.iv_common_top_right) : rows.getChildAt(position));
        return SdkDevice.next(list);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps an editor row and returns the dialog it opens: the content, then the buttons (left, right). */
    private static ViewGroup dialog(Activity screen, int rowId) {
        SdkDevice.tap(screen.findViewById(rowId));
        // The name and repeat dialogs share this tag, so only one of them may be showing when this
        // runs.
        return (ViewGroup) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("named_alarm").getView();
    }

    private static void confirm(ViewGroup dialog) {
        // The dialog's last child holds the buttons, and index 1 in it is the right button, the
        // confirm.
        SdkDevice.tap(((ViewGroup) dialog.getChildAt(dialog.getChildCount() - 1)).getChildAt(1));
    }

    private static void name(Activity editor, String name) {
        ViewGroup dialog = dialog(editor, R.id.rl_alarm_name);
        ((EditText) dialog.findViewById(R.id.et_alarm_named)).setText(name);
        confirm(dialog);
    }

    private static String repeat(Activity editor, int choice, int... weekdays) {
        ViewGroup dialog = dialog(editor, R.id.rl_alarm_repeat);
        // Choice is the option's index in the dialog's first child. Of the choices 0 to 3 used
        // here, only 3 opens a weekday picker.
        SdkDevice.tap(((ViewGroup) dialog.getChildAt(0)).getChildAt(choice));
        if (choice == 3) {
            // Choice 3 replaces the dialog with a weekday picker under the same tag, so the view
            // is fetched again before its days are tapped.
            dialog = (ViewGroup) ((FragmentActivity) editor).getSupportFragmentManager()
                    .findFragmentByTag("named_alarm").getView();
            for (int day : weekdays) {
                SdkDevice.tap(((ViewGroup) dialog.getChildAt(0)).getChildAt(day));
            }
        }
        confirm(dialog);
        return text(editor, R.id.tv_alarm_repeat);
    }

    private static void save(Activity editor) {
        SdkDevice.tap(editor.findViewById(R.id.iv_common_top_right));
    }

    @Test
    public void alarmEntryListsAddsSwitchesEditsAndDeletesTheDeviceAlarms() throws Exception {
        openAlarmEntry();
        // With no device connected, the list starts the connect screen instead of loading alarms.
        assertEquals(DeviceConnectActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        SdkDevice.connect();
        // The row for repeat mode 62 is expected to read 周一至周五. The looper is idled for ten
        // seconds so the SDK's refresh reaches the adapter.
        addToDevice("wake", 62, false);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        SdkDevice.tap(rows);
        assertEquals(1, rows.getChildCount());
        assertEquals("wake", row(0, R.id.tv_alarm_name));
        assertEquals("周一至周五", row(0, R.id.tv_alarm_week));

        Activity editor = edit(-1);
        // For a new alarm the title and the name both read 新建闹钟, repeat reads 单次, the switch is
        // on, and the delete button has visibility 8, View.GONE.
        assertEquals("新建闹钟 新建闹钟 单次 true 8", text(editor, R.id.tv_common_top_title) + " "
                + text(editor, R.id.tv_alarm_name) + " " + text(editor, R.id.tv_alarm_repeat) + " "
                + ((Checkable) editor.findViewById(R.id.sw_default_alarm_setting)).isChecked() + " "
                + editor.findViewById(R.id.btn_del_alarm).getVisibility());
        save(editor);
        assertEquals("Alarm saved", SdkDevice.toast());
        assertTrue(editor.isFinishing());
        SdkDevice.tap(rows);
        // The new alarm lands in row 1, after wake.
        assertEquals("新建闹钟", row(1, R.id.tv_alarm_name));

        Checkable sw = rows.getChildAt(0).findViewById(R.id.sw_default_alarm);
        SdkDevice.tap((View) sw);
        assertEquals("Alarm on", SdkDevice.toast());
        assertTrue(sw.isChecked());
        // Reading the list back from the device checks that the switch state was stored there, not
        // only shown.
        SdkDevice.rcsp().readAlarmList(null);
        SdkDevice.tap(rows);
        assertTrue(((Checkable) rows.getChildAt(0).findViewById(R.id.sw_default_alarm)).isChecked());

        editor = edit(1);
        // An existing alarm's editor shows the delete button, visibility 0, View.VISIBLE.
        assertEquals("闹钟编辑 0", text(editor, R.id.tv_common_top_title) + " "
                + editor.findViewById(R.id.btn_del_alarm).getVisibility());
        assertEquals("每天", repeat(editor, 2));
        assertEquals("周一至周五", repeat(editor, 1));
        assertEquals("单次", repeat(editor, 0));
        // Choice 3 with weekday indices 0 and 2 yields 周一 周三, the same label the list row shows
        // afterwards.
        assertEquals("周一 周三", repeat(editor, 3, 0, 2));
        name(editor, "起床");
        save(editor);
        assertTrue(editor.isFinishing());
        SdkDevice.tap(rows);
        assertEquals("起床 周一 周三", row(1, R.id.tv_alarm_name) + " " + row(1, R.id.tv_alarm_week));

        editor = edit(0);
        // Deleting row 0 removes wake, so the renamed alarm moves up to row 0 and one row remains.
        SdkDevice.tap(editor.findViewById(R.id.btn_del_alarm));
        assertTrue(editor.isFinishing());
        SdkDevice.tap(rows);
        assertEquals("起床", row(0, R.id.tv_alarm_name));
        assertEquals(1, rows.getChildCount());

        // A change the device refuses (it no longer holds that alarm) puts the switch back.
        AlarmBean gone = new AlarmBean((byte) 4, (byte) 7, (byte) 0);
        ((DefaultAlarmAdapter) rows.getAdapter()).setNewData(new ArrayList<>(Collections.singletonList(gone)));
        SdkDevice.tap(rows);
        sw = rows.getChildAt(0).findViewById(R.id.sw_default_alarm);
        SdkDevice.tap((View) sw);
        assertEquals("Could not turn the alarm on", SdkDevice.toast());
        // After the failure toast the switch shows off again.
        assertFalse(sw.isChecked());

        editor = edit(-1);
        // Dropping the link finishes both the editor and the list once the looper runs.
        BluetoothApplication.getApplication().disconnectBluetooth();
        SdkDevice.idle();
        assertTrue(editor.isFinishing());
        assertTrue(list.isFinishing());
    }

    @Test
    public void editorRefusesEmptyOrLongNamesUnchangedSavesAndAFullList() throws Exception {
        SdkDevice.connect();
        // Four alarms are on the device before the list opens, so it loads with four rows.
        for (int i = 0; i < 4; i++) {
            addToDevice("a" + i, 1, true);
        }
        openAlarmEntry();
        // The last free slot is taken elsewhere while the new-alarm editor opens: it closes at once.
        SdkDevice.tap(list.findViewById(R.id.iv_common_top_right));
        addToDevice("a4", 1, true);
        assertTrue(SdkDevice.next(list).isFinishing());
        SdkDevice.tap(rows);
        // After the fifth alarm there are five rows, and the add button only toasts and starts no
        // activity.
        assertEquals(5, rows.getChildCount());
        SdkDevice.tap(list.findViewById(R.id.iv_common_top_right));
        assertEquals("No more alarms can be added", SdkDevice.toast());
        assertNull(shadowOf(list).getNextStartedActivity());

        Activity editor = edit(0);
        // Saving an unchanged alarm gives a toast and leaves the editor open, which the last
        // assertion checks.
        save(editor);
        assertEquals("Nothing was changed", SdkDevice.toast());
        name(editor, "");
        assertEquals("The alarm name cannot be empty", SdkDevice.toast());
        // A thirteen-character name is refused too. After both refusals the shown name is still
        // a0.
        name(editor, "闹钟闹钟闹钟闹钟闹钟闹钟x");
        assertEquals("The alarm name is too long", SdkDevice.toast());
        assertEquals("a0", text(editor, R.id.tv_alarm_name));
        assertFalse(editor.isFinishing());
    }
}
