package com.lorvomex.discolordj;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruimatech.SpeakerPro.R;

import java.util.ArrayList;

/**
 * List adapter over Bluetooth devices with no duplicate addresses, shown as a name plus a check
 * mark for the checked rows.
 */
public class BTDevicesAdapter extends BaseAdapter {
    private final ArrayList<BluetoothDevice> leDevices = new ArrayList<>();
    // Kept parallel to leDevices: the given name (or null) and the check flag of each row.
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Boolean> checks = new ArrayList<>();
    private final LayoutInflater inflater;
    boolean is_tablet;

    public BTDevicesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        is_tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void addDevice(BluetoothDevice device, boolean checked) {
        addDevice(device, checked, null);
    }

    /**
     * A device whose address is already listed is not added again. A null or empty name shows
     * the device's own name.
     */
    public void addDevice(BluetoothDevice device, boolean checked, String name) {
        for (BluetoothDevice d : leDevices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        leDevices.add(device);
        names.add(name);
        checks.add(checked);
    }

    /**
     * Returns null past the end of the list.
     */
    public BluetoothDevice getDevice(int position) {
        return position < leDevices.size() ? leDevices.get(position) : null;
    }

    public void setDeviceCheck(int position, boolean checked) {
        checks.set(position, checked);
    }

    public void clear() {
        leDevices.clear();
        names.clear();
        checks.clear();
    }

    @Override
    public int getCount() {
        return leDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return leDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) view.findViewById(R.id.list_item_text);
            viewHolder.check = (ImageView) view.findViewById(R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The given name comes first, then the device's own name, then unknown_device.
        String deviceName = names.get(i);
        if (deviceName == null || deviceName.length() == 0)
            deviceName = leDevices.get(i).getName();
        if (deviceName != null && deviceName.length() > 0)
            viewHolder.deviceName.setText(deviceName);
        else
            viewHolder.deviceName.setText(R.string.unknown_device);
        // Tablet device use larger font size
        if (is_tablet)
            viewHolder.deviceName.setTextSize(20);
        if (checks.get(i))
            viewHolder.check.setImageResource(android.R.drawable.checkbox_on_background);
        else
            viewHolder.check.setImageDrawable(null);
        return view;
    }

    private static class ViewHolder {
        TextView deviceName;
        ImageView check;
    }

}
