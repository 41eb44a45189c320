/*
 * Shows the activity_sound layout and registers itself with the application through addActivity.
 * It applies a typeface from a font file in assets to the title and closes when the left title bar
 * button is tapped.
 */
package com.lorvomex.discolordj;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.ruimatech.SpeakerPro.R;

/**
 * Plain screen with a title and a back button.
 */
public class ActivitySound extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        DiscolorDJ app = (DiscolorDJ) getApplicationContext();
        app.addActivity(this);

        // The font is read from assets on every create.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "POPSTAR_0.TTF");
        TextView title = (TextView) findViewById(R.id.soundtitle);
        title.setTypeface(typeface);
        // 按钮返回事件
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen, returning to the one beneath it.
                finish();
            }
        });
    }

}
