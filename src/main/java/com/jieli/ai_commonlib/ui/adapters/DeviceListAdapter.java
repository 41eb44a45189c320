/*
 * Lists Bluetooth devices by name in a RecyclerView, marks one position as selected and reports
 * taps through OnItemClickListener. The adapter keeps the list reference it is given, so
 * setDevices swaps that reference and redraws. getSelectDevice reads the same list at the current
 * selection.
 */
package com.jieli.ai_commonlib.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.ai_commonlib.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder>{
    private List<BluetoothDevice> devices;
    private LayoutInflater inflater;
    public DeviceListAdapter(List<BluetoothDevice> devices, Context context) {
        this.devices = devices;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Starts at 0, so the first device is shown selected until setSelect is called.
     */
    private int select = 0;

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_device,parent,false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.name.setText(devices.get(position).getName());
        // Selection is by position, so after setDevices the same index may point at a different
        // device.
        holder.name.setSelected(position == select);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The tap does not change select, so the
                // caller must call setSelect to move the highlight.
                if (onItemClickListener != null) onItemClickListener.onItemClick(position,devices.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class Holder extends RecyclerView.ViewHolder{
        TextView name;
        public Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_device_name);
        }
    }
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }
    public interface OnItemClickListener{
        public void onItemClick(int pos,BluetoothDevice device);
    }

    public BluetoothDevice getSelectDevice(){
        // Returns null when the list is null or empty, or when select falls outside 0..size-1, for
        // example select 3 with two devices.
        return ((devices!=null&& devices.size()>0)&&select<devices.size()&&select>-1)?devices.get(select):null;
    }
}
