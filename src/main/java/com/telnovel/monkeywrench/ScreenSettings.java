/*
 * Shows settings as a full-screen, untitled overlay; a tap on the outer container closes it.
 * onCreate only sets up the window and the outside-tap handler. onStart sizes every view and
 * attaches every control's listener, so this work runs again each time the activity becomes
 * visible. Sizes come from one factor: screen width divided by the image width that Utils gives
 * for the display density. The sound checkbox writes to shared preferences and to App.it.mSoundOn.
 * Each button dims to half alpha, then after 100 ms on the app handler restores full alpha and
 * opens about, the support-code screen, a browser page or an email chooser, or finishes.
 */
package com.telnovel.monkeywrench;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ScreenSettings extends MWActivity {
    private View container;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the platform throws if content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle("");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_settings);

        // Clear popup if user touches outside
        FrameLayout fl = (FrameLayout) findViewById(R.id.container);
        fl.setSoundEffectsEnabled(false);
        // A tap on the backdrop finishes with no exit animation. The same view is looked up again
        // below as container, only to switch off its click sound.
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                finish();
                overridePendingTransition(0, 0);
            }
        });
        container = findViewById(R.id.container);
        container.setSoundEffectsEnabled(false);

    }

    @Override
    public void onStart() {
        // Listeners are set here rather than in onCreate, so each return to this screen replaces
        // them and recomputes all sizes.
        super.onStart();
        // Scale views
        scaleViews();
        // Set checkbox
        setSoundCheckbox();
        // Setup privacy button
        setupPrivacyBtn();
        // Setup support button
        setupSupportEmailBtn();
        // Set about button
        setAboutButton();
        // Set close button
        setCloseButton();
        // Set "sszz" support code button
        setSupportCodeButton();
    }

    private void scaleViews() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenW = Utils.getDisplayWidth();
        float screenH = Utils.getDisplayHeight();
        int dpi = metrics.densityDpi;
        App.log("Settings", "DPI=" + metrics.densityDpi + " res=" + metrics.widthPixels + "," + metrics.heightPixels + " scaledDen=" + metrics.scaledDensity);
        // Example: if the image width for the density were 1536 and the screen 720 px wide, the
        // factor would be 0.46875, giving a 39 px title and 22 px labels.
        float factor = screenW / Utils.getImageWidth(dpi);
        App.log("Settings", "Scale = " + String.valueOf(factor));
        
        // Scale overlay
        LinearLayout subll = (LinearLayout) findViewById(R.id.settings_LL);
        // The copy keeps the XML width and height; only width and gravity are overwritten
        // afterwards.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(subll.getLayoutParams());
        int w = (int) (1536 * factor);
        // Screens wider than 480 px use the narrower 1204 base; with the 0.46875 factor above the
        // overlay is 564 px wide instead of 720.
        if (screenW > 480) {
            w = (int) (1204 * factor);
        }
        params.width = w;
        params.gravity = Gravity.CENTER;
        subll.setLayoutParams(params);
        
        TextView tv = (TextView) findViewById(R.id.titleTV);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 84 * factor);
        // The bold typeface is loaded from assets on every onStart, not cached.
        Typeface typefaceBlueOxSans = Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf");
        tv.setTypeface(typefaceBlueOxSans);
        tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        // Label texts
        int ids[] = {R.id.soundTV, R.id.aboutTV, R.id.privacyTV, R.id.supportTV, R.id.supportCodeTV};
        // The bound is written as 5 and not taken from ids.length, so adding or removing an id
        // needs this count changed too; the same holds for the button loop.
        for (int i = 0; i < 5; i++) {
            TextView tv1 = (TextView) findViewById(ids[i]);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * factor);
            tv1.setTypeface(App.typefaceHarmoniaReg);
            tv1.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        }
        // Scale and position buttons
        int[] rids = {R.id.aboutBtn, R.id.privacyBtn, R.id.supportBtn, R.id.closeBtn, R.id.supportCodeBtn};
        for (int i = 0; i < 5; i++) {
            Button btn = (Button) findViewById(rids[i]);      
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * factor);
            btn.setTypeface(App.typefaceHarmoniaReg);
            btn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            btn.setSoundEffectsEnabled(false);
            // Index 3 is closeBtn, whose parent is a FrameLayout; the other four sit in a
            // RelativeLayout. Casting to the wrong LayoutParams type would throw
            // ClassCastException.
            if (i != 3) {
                RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
                rparams.width = (int) (250 * factor);
                rparams.height = (int) (150 * factor);
                btn.setLayoutParams(rparams);
            } else if (i == 3) {
                FrameLayout.LayoutParams rparams = (FrameLayout.LayoutParams) btn.getLayoutParams();
                rparams.width = (int) (250 * factor);
                rparams.height = (int) (140 * factor);
                // The bottom margin is in unscaled units before multiplying by factor: 44 at
                // medium density, 85 at high density when the screen height is at most 800, and 50
                // otherwise. Example: high density, height 800, factor 0.5 gives a margin of 42
                // px.
                int bottom = 50;
                if (dpi == DisplayMetrics.DENSITY_MEDIUM)
                    bottom = 44;
                else if (dpi == DisplayMetrics.DENSITY_HIGH)  {
                    if (screenH <= 800)
                        bottom = 85;
                    else
                        bottom = 50;
                }
                App.log("MW", "bottom=" + bottom);
                rparams.setMargins((int)(30 * factor), 0, 0, (int) (bottom * factor));
                btn.setLayoutParams(rparams);
            }
        }
    }

    private void setAboutButton() {
        final Button btn = (Button) findViewById(R.id.aboutBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                // Dimming to half alpha shows the press. The action waits 100 ms on
                // App.it.mHandler so the dimmed state can be seen before the next screen opens.
                btn.setAlpha(0.5f);
                App.it.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        btn.setAlpha(1.0f);
                        Intent it = new Intent(ScreenSettings.this, ScreenAbout.class);
                        startActivity(it);
                        overridePendingTransition(0, 0);
                    }
                   }, 100);
            }
        });
    }

    private void setCloseButton() {
        final Button btn = (Button) findViewById(R.id.closeBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                btn.setAlpha(0.5f);
                App.it.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        btn.setAlpha(1.0f);
                        // Unlike the backdrop tap, this finish does not override the exit
                        // transition.
                        finish();
                    }
                }, 100);
            }
        });

    }
    
    private void setSupportCodeButton() {
        final Button btn = (Button) findViewById(R.id.supportCodeBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                btn.setAlpha(0.5f);
                App.it.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        btn.setAlpha(1.0f);
                        Intent it = new Intent(ScreenSettings.this, ScreenSupportCode.class);
                        startActivity(it);
                        overridePendingTransition(0, 0);
                    }
                   }, 100);
            }
        });
    }
    private void setSoundCheckbox() {
        CheckBox checkbox = (CheckBox) ( findViewById(R.id.soundChk));
        // When no value is stored, sound counts as on.
        checkbox.setChecked(App.prefs.getBoolean("soundOn", true));
        checkbox.setSoundEffectsEnabled(false);
        // The listener is attached after setChecked, so setting the initial state does not write
        // the preference or play a tap.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.prefsEditor.putBoolean("soundOn", isChecked);
                // commit writes the preference synchronously. The in-memory mSoundOn is updated
                // before playTap is called.
                App.prefsEditor.commit();
                App.it.mSoundOn = isChecked;
                App.it.mSoundManager.playTap();
            }
        });
    }
       
    private void setupPrivacyBtn() {        
        final Button btn = (Button) ( findViewById(R.id.privacyBtn));
        btn.setSoundEffectsEnabled(false);
        btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {            
                App.it.mSoundManager.playTap();
                btn.setAlpha(0.5f);
                App.it.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        btn.setAlpha(1.0f);
                        Uri uri = Uri.parse("https://www.games.example/privacy-policy/");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK makes the browser open in its own task rather than on this
                        // activity's stack.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                   }, 100);
            }
        });
    }
    
    private void setupSupportEmailBtn() {        
        final Button btn = (Button) ( findViewById(R.id.supportBtn));
        btn.setSoundEffectsEnabled(false);
        btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {    
                App.it.mSoundManager.playTap();
                btn.setAlpha(0.5f);
                App.it.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        btn.setAlpha(1.0f);

                        PackageInfo info = null;
                        try {
                            // Looks up this app's own package so its versionName can go into the
                            // email subject.
                            info = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            App.log("Settings", "ContactUs getPackageName error: " + e.toString());
                        }                      
                        // Body
                        String androidVersion = App.prefs.getString("androidVersion", "");
                        String device = App.prefs.getString("device", "");
                        String resolution = App.prefs.getString("resolution", "");
                        String dpi = App.prefs.getString("dpi", "");
                        String install_id = App.prefs.getString("install_id", "");
                        String body = "Install ID: " + install_id + "\n" + "Android Version: " + androidVersion + "\nDevice: " + device + 
                                "\nResolution: " + resolution + "\nDPI: " + dpi;
                        App.log("Email body: \n" + body);
                        // Subject
                        String subj = "Monkey Wrench v" + info.versionName;
                        String store = "";
                        if (App.it.onAmazonMarket) {
                            store = "Amazon";
                        } else {
                            store = "Google";
                        }
                        // The subject ends with the store name, chosen by App.it.onAmazonMarket.
                        subj += " " + store;

                        // Uri.encode percent-encodes the subject and body, so the spaces and
                        // newlines in the body stay intact inside the mailto query.
                        Uri uri = Uri.parse("mailto:support@mail.example?subject=" + Uri.encode(subj) + "&body=" + Uri.encode(body));

                        // SENDTO with a mailto URI limits the targets to email apps. The chooser
                        // wraps that intent, so NEW_TASK is added both to the inner intent and to
                        // the chooser.
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it = Intent.createChooser(it, "Send email...");
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                        overridePendingTransition(0, 0);
                    }
                   }, 100);
            }
        });
    }
    
    @Override
    public void onStop() {
        super.onStop();
        App.log("Settings onStop.");
    }

}
