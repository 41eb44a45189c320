/*
 * Input selection screen whose buttons send byte commands through the shared DiscolorDJ
 * application object and restyle themselves to show the choice. The mute button alternates between
 * two commands using muteflag, and each of the five input buttons sends the same code with a
 * different third byte, then paints itself as selected and the rest as unselected. After wiring
 * the listeners, onCreate reads the application's on_line_decive2 mask once and disables the input
 * buttons whose bit is clear. Selection is held only in view images and text colours; nothing
 * records it, so a new instance starts from the layout's look.
 */
package com.lorvomex.discolordj;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvomex.widget.button.SolidImageButton;
import com.ruimatech.SpeakerPro.R;

/**
 * Selects the input and toggles mute on the connected device. Each input button sends code 0x102
 * plus one byte naming the input. It then marks itself selected and the other four unselected.
 */
public class ActivitySource extends AppCompatActivity {
    /**
     * Set in onCreate from the application context; every listener sends through it and the
     * availability check reads its on_line_decive2.
     */
    DiscolorDJ app;
    /**
     * At 0x00 the next press sends 0x407 and shows "MUTE". At 0x01 it sends 0x408 and shows
     * "UNMUTE". The flag only tracks presses on this screen, and each new instance starts at
     * 0x00.
     */
    private byte muteflag = 0x00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source);
        app = (DiscolorDJ) getApplicationContext();
        app.addActivity(this);
        Typeface typeface =Typeface.createFromAsset(getAssets(), "POPSTAR_0.TTF");
        TextView title = (TextView)findViewById(R.id.linetitle);
        title.setTypeface(typeface);
        TextView onoff = (TextView)findViewById(R.id.lineonoff);
        onoff.setTypeface(typeface);
        TextView aux = (TextView)findViewById(R.id.aux);
        aux.setTypeface(typeface);
        TextView linein = (TextView)findViewById(R.id.linein);
        linein.setTypeface(typeface);
        TextView optical = (TextView)findViewById(R.id.optical);
        optical.setTypeface(typeface);
        TextView coa = (TextView)findViewById(R.id.coa);
        coa.setTypeface(typeface);
        TextView hdmi = (TextView)findViewById(R.id.hdmi);
        hdmi.setTypeface(typeface);
        View.OnClickListener backListener = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.title_bar_left_menu).setOnClickListener(backListener);
        // The mute button only flips muteflag and its own label; it changes no input button and is
        // never disabled by the availability mask.
        SolidImageButton mutebtn = (SolidImageButton) findViewById(R.id.sib_on_off);
        mutebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: on a fresh screen the first press sends 0x407 and sets the flag to
                // 0x01, the second sends 0x408 and sets it back to 0x00, so the two commands
                // strictly alternate for as long as this instance lives.
                if(muteflag == 0x00)
                {
                    byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x407);
                    byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x407);
                    byte[] b = new byte[] { cmd_line, data_line };
                    app.commandsendBytes(b);
                    muteflag = 0x01;
                    TextView lineonoff = (TextView) findViewById(R.id.lineonoff);
                    lineonoff.setText("MUTE");

                }
                else
                {
                    byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x408);
                    byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x408);
                    byte[] b = new byte[] { cmd_line, data_line };
                    app.commandsendBytes(b);
                    muteflag = 0x00;
                    TextView lineonoff = (TextView) findViewById(R.id.lineonoff);
                    lineonoff.setText("UNMUTE");
                }

            }
        });
        // Input buttons, by the label each one marks selected: btn1 aux, btn2 linein, btn3
        // optical, btn4 coa, btn5 hdmi.
        SolidImageButton btn1 = (SolidImageButton) findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x102);
                byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x102);
                // btn1 sends 0x0B; the others send 0x06 (btn2), 0x07 (btn3), 0x08 (btn4) and 0x0C
                // (btn5), always after code 0x102's two bytes.
                byte data_line_out = 0x0B ;
                byte[] b = new byte[] { cmd_line, data_line,data_line_out };
                // The restyling below neither waits on nor checks anything from the send, so the
                // button shows as selected as soon as the bytes are handed off.
                app.commandsendBytes(b);
                // Each handler restyles all five buttons and all five labels, not just the pair
                // that changed, so the screen ends with one button in the selected style whatever
                // was selected before. Selected is button_bg13 with an opaque black label
                // (0xff000000); unselected is button_bg14, or shape_button_bg7 for btn5, with
                // label colour 0xff4aafb6. Views are looked up by id on each click; these local
                // names shadow the outer variables but refer to the same views.
                SolidImageButton btn1 = (SolidImageButton) findViewById(R.id.btn1);
                btn1.setImageResource(R.drawable.button_bg13);
                SolidImageButton btn5 = (SolidImageButton) findViewById(R.id.btn5);
                btn5.setImageResource(R.drawable.shape_button_bg7);
                SolidImageButton btn3 = (SolidImageButton) findViewById(R.id.btn3);
                btn3.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn4 = (SolidImageButton) findViewById(R.id.btn4);
                btn4.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn2 = (SolidImageButton) findViewById(R.id.btn2);
                btn2.setImageResource(R.drawable.button_bg14);
                ((TextView) findViewById(R.id.aux)).setTextColor(0xff000000);
                ((TextView) findViewById(R.id.linein)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.coa)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.hdmi)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.optical)).setTextColor(0xff4aafb6);
            }
        });
        SolidImageButton btn2 = (SolidImageButton) findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x102);
                byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x102);
                byte data_line_out = 0x06 ;
                byte[] b = new byte[] { cmd_line, data_line,data_line_out };
                app.commandsendBytes(b);
                // Same pattern as btn1 with btn2 selected; only the third byte and which button
                // and label get the selected style differ.
                SolidImageButton btn2 = (SolidImageButton) findViewById(R.id.btn2);
                btn2.setImageResource(R.drawable.button_bg13);
                SolidImageButton btn5 = (SolidImageButton) findViewById(R.id.btn5);
                btn5.setImageResource(R.drawable.shape_button_bg7);
                SolidImageButton btn3 = (SolidImageButton) findViewById(R.id.btn3);
                btn3.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn4 = (SolidImageButton) findViewById(R.id.btn4);
                btn4.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn1 = (SolidImageButton) findViewById(R.id.btn1);
                btn1.setImageResource(R.drawable.button_bg14);
                ((TextView) findViewById(R.id.linein)).setTextColor(0xff000000);
                ((TextView) findViewById(R.id.aux)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.coa)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.hdmi)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.optical)).setTextColor(0xff4aafb6);

            }
        });
        SolidImageButton btn3 = (SolidImageButton) findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x102);
                byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x102);
                // btn3 marks the optical label, and bit 0x04 of the mask below decides whether it
                // stays enabled.
                byte data_line_out = 0x07 ;
                byte[] b = new byte[] { cmd_line, data_line,data_line_out };
                app.commandsendBytes(b);
                SolidImageButton btn3 = (SolidImageButton) findViewById(R.id.btn3);
                btn3.setImageResource(R.drawable.button_bg13);
                SolidImageButton btn2 = (SolidImageButton) findViewById(R.id.btn2);
                btn2.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn5 = (SolidImageButton) findViewById(R.id.btn5);
                btn5.setImageResource(R.drawable.shape_button_bg7);
                SolidImageButton btn4 = (SolidImageButton) findViewById(R.id.btn4);
                btn4.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn1 = (SolidImageButton) findViewById(R.id.btn1);
                btn1.setImageResource(R.drawable.button_bg14);
                ((TextView) findViewById(R.id.optical)).setTextColor(0xff000000);
                ((TextView) findViewById(R.id.aux)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.linein)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.coa)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.hdmi)).setTextColor(0xff4aafb6);

            }
        });
        SolidImageButton btn4 = (SolidImageButton) findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x102);
                byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x102);
                // btn4 marks the coa label, and bit 0x08 of the mask decides whether it stays
                // enabled.
                byte data_line_out = 0x08 ;
                byte[] b = new byte[] { cmd_line, data_line,data_line_out };
                app.commandsendBytes(b);
                SolidImageButton btn4 = (SolidImageButton) findViewById(R.id.btn4);
                btn4.setImageResource(R.drawable.button_bg13);
                SolidImageButton btn2 = (SolidImageButton) findViewById(R.id.btn2);
                btn2.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn3 = (SolidImageButton) findViewById(R.id.btn3);
                btn3.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn5 = (SolidImageButton) findViewById(R.id.btn5);
                btn5.setImageResource(R.drawable.shape_button_bg7);
                SolidImageButton btn1 = (SolidImageButton) findViewById(R.id.btn1);
                btn1.setImageResource(R.drawable.button_bg14);
                ((TextView) findViewById(R.id.coa)).setTextColor(0xff000000);
                ((TextView) findViewById(R.id.aux)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.optical)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.linein)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.hdmi)).setTextColor(0xff4aafb6);

            }
        });
        SolidImageButton btn5 = (SolidImageButton) findViewById(R.id.btn5);
        btn5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                byte cmd_line = (byte) SmartBTCommand.COMMAND_HI(0x102);
                byte data_line = (byte) SmartBTCommand.COMMAND_LO(0x102);
                // btn5 marks the hdmi label and is governed by bit 0x02, so mask bits do not
                // follow button numbers.
                byte data_line_out = 0x0C ;
                byte[] b = new byte[] { cmd_line, data_line,data_line_out };
                app.commandsendBytes(b);
                // btn5 is the selected one here, with shape_button_bg6 rather than button_bg13.
                SolidImageButton btn5 = (SolidImageButton) findViewById(R.id.btn5);
                btn5.setImageResource(R.drawable.shape_button_bg6);
                SolidImageButton btn2 = (SolidImageButton) findViewById(R.id.btn2);
                btn2.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn3 = (SolidImageButton) findViewById(R.id.btn3);
                btn3.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn4 = (SolidImageButton) findViewById(R.id.btn4);
                btn4.setImageResource(R.drawable.button_bg14);
                SolidImageButton btn1 = (SolidImageButton) findViewById(R.id.btn1);
                btn1.setImageResource(R.drawable.button_bg14);
                ((TextView) findViewById(R.id.hdmi)).setTextColor(0xff000000);
                ((TextView) findViewById(R.id.aux)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.optical)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.coa)).setTextColor(0xff4aafb6);
                ((TextView) findViewById(R.id.linein)).setTextColor(0xff4aafb6);

            }
        });
        // Disable the inputs the connected device does not report as available
        if((app.on_line_decive2 & 0x0f) != 0)
        {

            // Reached only when at least one of the low four bits is set; a mask whose low four
            // bits are all zero leaves every input enabled, and bits above 0x0f are ignored.
            Log.i("info", "on_line_decive666666578678678678"+app.on_line_decive2);
            // Example: a mask of 0x05 sets bits 0x01 and 0x04, so btn1 and btn3 stay enabled while
            // btn5 (bit 0x02) and btn4 (bit 0x08) are disabled. btn2 has no bit and is never
            // disabled here.
            if((app.on_line_decive2 & 0x01) == 0)
            {
                btn1.setAlpha(100);
                btn1.setEnabled(false);
                Log.i("info", "LINE_AUX_EN_BIT");
            }
            if((app.on_line_decive2 & 0x02) == 0)
            {
                btn5.setEnabled(false);
                btn5.setAlpha(100);
                Log.i("info", "LINE_HDMI_EN_BIT");
            }
            if((app.on_line_decive2 & 0x04) == 0)
            {
                btn3.setEnabled(false);
                btn3.setAlpha(100);
                Log.i("info", "LINE_OPT_EN_BIT");
            }
            if((app.on_line_decive2 & 0x08) == 0)
            {
                btn4.setEnabled(false);
                btn4.setAlpha(100);
                Log.i("info", "LINE_COA_EN_BIT");
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down closes the screen; the event still goes on to the superclass, whose
        // result is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
