/*
 * Screen with two buttons that send fixed two-byte commands to the connected device through the
 * shared DiscolorDJ application object: one sends code 0x407 and the other 0x408. Nothing here
 * tracks which was sent last, so either button can be pressed any number of times in any order.
 * The screen registers itself with the application on creation, and the title-bar left view or the
 * back key closes it.
 */
package com.lorvomex.discolordj;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvomex.widget.button.SolidImageButton;
import com.ruimatech.SpeakerPro.R;

public class ActivityLine extends ActionBarActivity {

	private DiscolorDJ app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);

		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);

		// The layout picked here replaces the one set just above, so both the tablet and phone
		// layouts must carry the ids looked up below, since findViewById gives null for an id the
		// current layout lacks.
		if (app.isTablet(this)) {
			setContentView(R.layout.activity_line_tablet);
		} else {
			setContentView(R.layout.activity_line);
		}
		Typeface typeface =Typeface.createFromAsset(getAssets(), "POPSTAR_0.TTF");
        TextView title = (TextView)findViewById(R.id.linetitle);
        title.setTypeface(typeface);
        TextView onoff = (TextView)findViewById(R.id.lineonoff);
        onoff.setTypeface(typeface);
		// 按钮返回事件
		View.OnClickListener backListener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.title_bar_left_menu).setOnClickListener(backListener);
	
		SolidImageButton btn_on = (SolidImageButton) findViewById(R.id.sib_on);
		btn_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 0x407 goes out as its COMMAND_HI and COMMAND_LO bytes with no payload.
				// ActivitySource sends the same pair on its first mute press, and 0x408 on the
				// next.
				byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x407);
				byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x407);
				byte[] b = new byte[] { cmd_line, data_line };
				app.commandsendBytes(b);
			}
		});
		SolidImageButton btn_off = (SolidImageButton) findViewById(R.id.sib_off);
		btn_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same shape as the on button, with code 0x408 in place of 0x407.
				byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x408);
				byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x408);
				byte[] b = new byte[] { cmd_line, data_line };
				app.commandsendBytes(b);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down closes the screen, yet the event is still handed to the superclass,
		// whose result is returned for this and every other key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
