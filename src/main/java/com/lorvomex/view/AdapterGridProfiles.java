/*
 * Feeds a grid with one cell per entry of two parallel resource-id arrays, showing an image and a
 * text resource for each position. Recycled cells are refilled on every call, and the number of
 * cells comes from the image array.
 */
package com.lorvomex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruimatech.SpeakerPro.R;

public class AdapterGridProfiles extends BaseAdapter{
	private Context context;
	
	private final int[] names;
	private final int[] images;
	
	/**
	 * The arrays are stored by reference. names must have at least as many entries as images,
	 * because getView indexes both arrays by the same position.
	 */
	public AdapterGridProfiles(Context context, int[] name,int[] image) {
		this.context = context;
		this.names=name;
		this.images = image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;  
        if (convertView == null) {  
              
            // The layout is inflated without a parent, so any layout params on its root are not
            // applied.
            gridView = inflater.inflate(R.layout.adapter_grid_profiles, null);  
              
        } else {  
            gridView = convertView;  
        }  
        // set image and text for this position, also on recycled views  
        ImageView imageView = (ImageView) gridView  
                .findViewById(R.id.grid_item_image);  
        imageView.setImageResource(images[position]);   
        TextView textView = (TextView) gridView  
                .findViewById(R.id.grid_item_text);  
        textView.setText(names[position]);  
		return gridView;
	}

	@Override
	public int getCount() {
		// The cell count comes only from images.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed, so click handlers have to work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
