/*
 * Profile picker: a grid of twelve tiles built from a name string and an image per profile.
 * Tapping a tile sends a three-byte command made of code 0x806's COMMAND_HI and COMMAND_LO bytes
 * and a value taken from the tile's position. The layout is chosen by whether the application
 * reports a tablet, and the title-bar left view or the back key closes the screen.
 */
package com.lorvomex.discolordj;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvomex.view.AdapterGridProfiles;
import com.ruimatech.SpeakerPro.R;

public class ActivityProfiles extends ActionBarActivity {

	private DiscolorDJ app;
	/**
	 * names and images both hold twelve entries in matching order and go to the grid adapter
	 * together, so adding, removing or reordering a profile means changing both arrays the same
	 * way. Because the byte sent is the position plus one, an entry's place in these arrays also
	 * fixes the value its tile sends: the fifth entry sends 5.
	 */
	private int[] names = { R.string.profiles1, R.string.profiles2,
			R.string.profiles3, R.string.profiles4, R.string.profiles5,
			R.string.profiles6, R.string.profiles7, R.string.profiles8,
			R.string.profiles9, R.string.profiles10, R.string.profiles11,
			R.string.profiles12 };
	private int[] images = { R.drawable.appgraphicinterface1,
			R.drawable.appgraphicinterface2, R.drawable.appgraphicinterface3,
			R.drawable.appgraphicinterface4, R.drawable.appgraphicinterface5,
			R.drawable.appgraphicinterface6, R.drawable.appgraphicinterface7,
			R.drawable.appgraphicinterface8, R.drawable.appgraphicinterface9,
			R.drawable.appgraphicinterface10, R.drawable.appgraphicinterface11,
			R.drawable.appgraphicinterface12 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);

		if (app.isTablet(this)) {
			setContentView(R.layout.activity_profiles_tablet);
		} else {
			setContentView(R.layout.activity_profiles);
		}
		Typeface typeface =Typeface.createFromAsset(getAssets(), "POPSTAR_0.TTF");
        TextView title = (TextView)findViewById(R.id.Profilestitle);
        title.setTypeface(typeface);
        TextView tv_bright = (TextView)findViewById(R.id.lighttitle);
        tv_bright.setTypeface(typeface);
		// 按钮返回事件
		View.OnClickListener backListener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.title_bar_left_menu).setOnClickListener(backListener);

		GridView gridView = (GridView) findViewById(R.id.gv_profiles);
		// The adapter is built once per creation from the two fixed arrays; nothing here changes
		// them afterwards, so the grid content is the same on every visit.
		AdapterGridProfiles gridAdapter = new AdapterGridProfiles(this, names,
				images);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				byte cmd_eq = (byte) SmartBTCommand.COMMAND_HI(0x806);
				byte data_eq = (byte) SmartBTCommand.COMMAND_LO(0x806);
				// Grid positions start at 0 but the value sent starts at 1. The first tile sends 1
				// and the twelfth sends 12, as the third byte after code 0x806's two bytes.
				byte data_eq_value = (byte) (position + 1);
				byte[] b = new byte[] { cmd_eq, data_eq, data_eq_value };
				app.commandsendBytes(b);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down closes the screen; the event still goes on to the superclass, whose
		// result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
