/*
 * Robolectric test of the main menu's USB and SD entries, which open the library's device file
 * browser over the app's files folder. Files in folder 0 appear under TF Card 0 and files in
 * folder 2 under TF USB 0. The test writes the files, connects, and records each directory page
 * the SDK reports through a registered callback as device:count. The helpers shown, page and name
 * read laid-out RecyclerView rows, so each check follows a tap or a layout.
 */
package com.jieli.ai_commonlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_DevicePath;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic.JL_FileInfoItem;
import com.lorvomex.discolordj.AppStart;
import com.lorvomex.discolordj.DiscolorDJ;
import com.ruimatech.SpeakerPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 5: the main menu's USB and SD entries browse the device's media (folders files/0 and
 * files/2 of the SDK stand-in) through the library's device file fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFilesTest {

    /** "path label, device name: first row … last row (rows in the adapter)". */
    private static String shown(View page) {
        RecyclerView list = page.findViewById(R.id.rc_device_res_list);
        // Only laid-out children are counted here. The bracketed number is every item the adapter
        // holds.
        int n = list.getChildCount();
        return ((TextView) page.findViewById(R.id.tv_device_current)).getText() + ", "
                + ((TextView) page.findViewById(R.id.tv_device_name)).getText() + ": "
                + (n == 0 ? "" : name(list, 0) + " … " + name(list, n - 1)) + " (" + list.getAdapter().getItemCount() + ")";
    }

    /** The pager's page of that device (pages are made in the order the pager needs them). */
    private static View page(ViewPager pager, String device) {
        // The loop has no bound. It ends at the first page whose name view shows that device, and
        // fails on null once getChildAt passes the last page.
        for (int i = 0; ; i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tv_device_name)).getText().equals(device)) {
                return pager.getChildAt(i);
            }
        }
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_device_card_tv)).getText().toString();
    }

    @Test
    public void usbAndSdEntriesListTheMediaPageByPageAndFollowTheReadDevice() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String path : new String[]{"0/dir/song.mp3", "2/usb.mp3"}) {
            new File(files, path).getParentFile().mkdirs();
            new File(files, path).createNewFile();
        }
        // Twenty-four files, f00 to f23, plus dir make 25 entries in folder 0.
        for (int i = 0; i < 24; i++) {
            new File(files, String.format("0/f%02d.mp3", i)).createNewFile();
        }
        Activity menu = AppStart.launch();
        SdkDevice.connect();
        final List<String> pages = new ArrayList<>();
        SdkDevice.rcsp().registerBluetoothCallback(new JL_BluetoothRcspCallback() {
            @Override
            public void onDeviceDirInfoCallback(JL_DevicePath parent, List<JL_FileInfoItem> items, byte device, boolean isEnd) {
                // Each page is recorded as the device byte, a colon and the page's item count.
                pages.add(device + ":" + items.size());
            }
        });

        DiscolorDJ.on_line_decive = 0xC;
        SdkDevice.tap(menu.findViewById(R.id.sib_usb));
        Activity screen = SdkDevice.next(menu);
        ViewPager pager = screen.findViewById(R.id.music_view_pager);
        SdkDevice.tap(pager);
        // With value 0xC the USB entry opens a pager that starts on item 1. The USB page lists its
        // one file while the card page is still empty.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("root/, TF USB 0: usb.mp3 … usb.mp3 (1)", shown(page(pager, "TF USB 0")));
        assertEquals("root/, TF Card 0:  (0)", shown(page(pager, "TF Card 0")));
        // The pager takes a tab's view off and makes it again, as it does off-screen.
        FragmentManager tabs = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager();
        Fragment tab = tabs.getFragments().get(0);
        // Detaching and attaching the first tab rebuilds its view. The checks that follow show the
        // pages still follow the device.
        tabs.beginTransaction().detach(tab).commitNow();
        tabs.beginTransaction().attach(tab).commitNow();

        // The switch button makes the card the device being read. Its 25 entries arrive as a page
        // of 20 and then 5, after the USB page of 1, which gives [2:1, 0:20, 0:5].
        SdkDevice.tap(screen.findViewById(R.id.btn_switch_device));
        View tf = page(pager, "TF Card 0");
        assertEquals("root/, TF Card 0: dir … f23.mp3 (25)", shown(tf));
        assertEquals("[2:1, 0:20, 0:5]", pages.toString());
        // Opening dir reads one more page, 0:1. Tapping the path label goes back to root and reads
        // 0:20 and 0:5 again, while the current-folder icon at root adds no page.
        SdkDevice.tap(((RecyclerView) tf.findViewById(R.id.rc_device_res_list)).getChildAt(0));
        assertEquals("root/dir/, TF Card 0: song.mp3 … song.mp3 (1)", shown(tf));
        SdkDevice.tap(tf.findViewById(R.id.tv_device_current));
        assertEquals("root/, TF Card 0: dir … f23.mp3 (25)", shown(tf));
        SdkDevice.tap(tf.findViewById(R.id.iv_device_current));
        assertEquals("root/, TF Card 0: dir … f23.mp3 (25)", shown(tf));
        assertEquals("[2:1, 0:20, 0:5, 0:1, 0:20, 0:5]", pages.toString());

        // With value 0x40C the USB listing is found through the name view's root rather than a
        // pager, and it is laid out before being read.
        DiscolorDJ.on_line_decive = 0x40C;
        SdkDevice.tap(menu.findViewById(R.id.sib_usb));
        View usb = SdkDevice.next(menu).findViewById(R.id.tv_device_name);
        SdkDevice.layout(usb);
        assertEquals("root/, TF USB 0: usb.mp3 … usb.mp3 (1)", shown(usb.getRootView()));

        // The SD entry lists the card. After opening dir and going back, scrolling to the last
        // item lays out f23.mp3 as the last row.
        SdkDevice.tap(menu.findViewById(R.id.sib_SD));
        View list = SdkDevice.next(menu).findViewById(R.id.tv_device_name).getRootView();
        SdkDevice.layout(list);
        RecyclerView rows = list.findViewById(R.id.rc_device_res_list);
        assertEquals("dir", name(rows, 0));
        SdkDevice.tap(rows.getChildAt(0));
        assertEquals("root/dir/, TF Card 0: song.mp3 … song.mp3 (1)", shown(list));
        SdkDevice.tap(list.findViewById(R.id.tv_device_current));
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        SdkDevice.layout(list);
        assertEquals("root/, TF Card 0: dir … f23.mp3 (25)", shown(list));
        // Tapping the device name switches this screen to the USB listing.
        SdkDevice.tap(list.findViewById(R.id.tv_device_name));
        assertEquals("root/, TF USB 0: usb.mp3 … usb.mp3 (1)", shown(list));
    }
}
