/*
 * Shows device files and folders as cards, with a file or folder icon for each item. The card
 * whose cluster index equals the selected index is highlighted. Setting the index redraws every
 * row.
 */
package com.jieli.ai_commonlib.ui.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;

public class DefaultDeviceResAdapter extends BaseQuickAdapter<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem, BaseViewHolder> {
    /**
     * Compared with each item's getCusterIndex, not its list position; -1 selects nothing unless
     * an item reports that index.
     */
    private int selectedIndex = -1;

    public DefaultDeviceResAdapter() {
        super(R.layout.item_device_card);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, JL_BluetoothRcspDeviceMusic.JL_FileInfoItem item) {
        if (helper == null || item == null)
            return;
        helper.setImageResource(R.id.item_device_card_icon, item.isRegFile() ? R.mipmap.ic_file : R.mipmap.ic_folder);
        helper.getView(R.id.item_device_card_tv).setSelected(selectedIndex == item.getCusterIndex());
        // Opaque red for the selected entry and opaque black otherwise, alongside the selected
        // state set above.
        helper.setTextColor(R.id.item_device_card_tv, selectedIndex == item.getCusterIndex() ? 0xffff0000 : 0xff000000);
        helper.setText(R.id.item_device_card_tv, item.getFileName());
    }
}
