/*
 * Backs a list view with TfFileInfo entries, showing each entry's name next to a fixed icon in a
 * recycled row. addFile skips entries already present, clear empties the list, and positions
 * double as item ids. On large or extra-large screens the name text size is set to 20.
 */
package com.lorvomex.discolordj;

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

public class FileInfoAdapter extends BaseAdapter {
    private final ArrayList<TfFileInfo> files = new ArrayList<>();
    private final LayoutInflater inflater;
    boolean is_tablet;

    public FileInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        is_tablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void addFile(TfFileInfo file) {
        // contains compares with TfFileInfo.equals, so that method decides what counts as a
        // duplicate.
        if (!files.contains(file)) {
            files.add(file);
        }
    }

    public TfFileInfo getFile(int position) {
        return files.get(position);
    }

    public void clear() {
        files.clear();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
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
            viewHolder.filename = (TextView) view.findViewById(R.id.list_item_text);
            viewHolder.filetype = (ImageView) view.findViewById(com.jieli.bluetooth.R.id.icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        TfFileInfo file = files.get(i);
        final String fileName = file.getName();
        // A null or empty name falls back to the unknown_device string.
        if (fileName != null && fileName.length() > 0)
            viewHolder.filename.setText(fileName);
        else
            viewHolder.filename.setText(R.string.unknown_device);
        // Tablet device use larger font size
        if (is_tablet)
            viewHolder.filename.setTextSize(20);
        viewHolder.filetype.setImageResource(R.drawable.ic_tab_artists_white);
        return view;
    }

    private static class ViewHolder {
        TextView filename;
        ImageView filetype;
    }

}
