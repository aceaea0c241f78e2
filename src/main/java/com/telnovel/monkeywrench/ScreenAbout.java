package com.telnovel.monkeywrench;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class ScreenAbout extends MWActivity {
    private View v;
    /**
     * Counts title-image taps. It is reset to zero in onCreate and after each launch of the
     * testing screen, so the count restarts whenever the activity is recreated.
     */
    int counter;
    ImageView tap = null;;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);

        counter = 0;
        tap = findViewById(R.id.aboutTitleIV);
        // System click sounds are turned off here and on the back button because the handlers play
        // the tap sound themselves through the app's sound manager.
        tap.setSoundEffectsEnabled(false);

        TextView tv;

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = pInfo.versionName;
            String type = "";

            tv = (TextView) findViewById(R.id.versionTV);

            tv.setTypeface(App.typefaceHarmoniaReg);
            tv.setPaintFlags(Consts.FONT_FLAGS);

            // The version line is rewritten only when one of the market flags is set, with the
            // Amazon flag checked first; otherwise the view keeps its layout text.
            if(App.it.onAmazonMarket) {
                version = String.format("Android %s%s for %s", version, type, "Amazon");
                tv.setText(version);
            } else if(App.it.onGoogleMarket) {
                version = String.format("Android %s%s for %s", version, type, "Google");
                tv.setText(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String copyRight = "", yearText;
        int year = Calendar.getInstance().get(Calendar.YEAR);

        tv = (TextView) findViewById(R.id.copyRightTV);

        if (year == 2015) {
            copyRight = getResources().getString(R.string.about_copyRight);
        } else if (year > 2015) {
            yearText = " " + String.valueOf(year) + ' ';
            copyRight = getResources().getString(R.string.about_copyRight1) + yearText + getResources().getString(R.string.about_copyRight2);
        }

        tv.setTypeface(App.typefaceHarmoniaReg);
        tv.setPaintFlags(Consts.FONT_FLAGS);
        tv.setText(copyRight);

        // For example, a 768-pixel-wide display gives a scale of 0.5, so the back button becomes
        // 70 px square and the text views below get 26 px text.
        float scale = Utils.getDisplayWidth() / 1536.0f;

        App.log("Scale = " + String.valueOf(scale));

        final ImageButton aboutBackBtn = (ImageButton)findViewById(R.id.aboutBackBtn);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)aboutBackBtn.getLayoutParams();
        ll.width = ll.height  = (int)(140 * scale);
        aboutBackBtn.setLayoutParams(ll);

        aboutBackBtn.setSoundEffectsEnabled(false);

        aboutBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                aboutBackBtn.setAlpha(0.5f);
                // The half-alpha state is shown for 100 ms before the button is restored and the
                // activity finishes.
                App.it.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aboutBackBtn.setAlpha(1.0f);
                        ScreenAbout.this.finish();
                    }
                },100);
            }
        });

        int[] textIds = {
                R.id.copyRightTV,
                R.id.allRightsTV,
                R.id.versionTV,
                R.id.fullTeamTV,
                R.id.visualDesignerTV};

        for (int id : textIds) {
            tv = (TextView) findViewById(id);
            // 104/2 is integer division, giving 52 px at full scale.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (104/2) * scale);
            tv.setTypeface(App.typefaceHarmoniaReg);
            tv.setPaintFlags(Consts.FONT_FLAGS);
        }

        // Twenty taps on the title image open the testing screen
        tap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                counter++;

                if (counter == 20) {
                    counter = 0;
                    App.it.mSoundManager.playTap();
                    Intent i = new Intent(ScreenAbout.this, ScreenTesting.class);
                    ScreenAbout.this.startActivity(i);
                    // Passing 0, 0 suppresses the enter and exit animations.
                    ScreenAbout.this.overridePendingTransition(0, 0);
                }
            }
        });
    }
}
