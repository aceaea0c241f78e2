/*
 * Builds a small screen where the user types a code and presses go, with every size taken from one
 * factor: display width divided by a 480-pixel reference width. The back button and the go button
 * both play a tap first. A back tap just closes the screen. A code that does not match opens
 * PopupGeneric with an invalid-code title and message. A matching code sets the funnel preference,
 * resets and then solves the current pack through the database functions, marks the returned
 * puzzle id as not started, and closes.
 */
package com.telnovel.monkeywrench;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScreenSSZZ extends MWActivity {
    private EditText mEdit;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_sszz);

        final int reqW = 480;
        int width = Utils.getDisplayWidth();
        int dpi = App.res.getDisplayMetrics().densityDpi;

        // Example: a 720-pixel-wide display gives 720 / 480 = 1.5, so the title becomes 27 px, the
        // back button 60 px square and the code field 112 px wide.
        float factor = (float) width / reqW;
        // A medium-density display exactly 800 pixels wide would otherwise get 800 / 480 ≈ 1.67;
        // it is held at 1 so views keep their 480-pixel sizes.
        if (dpi == DisplayMetrics.DENSITY_MEDIUM && width == 800) {
            factor = 1;
        }
        
        TextView tv2 = (TextView) findViewById(R.id.titleTV);
        tv2.setTypeface(App.typefaceHarmoniaReg);
        tv2.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * factor);

        ImageButton btn2 = (ImageButton) findViewById(R.id.puzzleBackBtn);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn2.getLayoutParams();
        // This value is also used as the height of the code field and the go button, so all three
        // controls share one row height.
        int btn_w = (int) (40 * factor);
        params.width = btn_w;
        params.height = btn_w;
        btn2.setLayoutParams(params);
        btn2.setSoundEffectsEnabled(false);

        btn2.setSoundEffectsEnabled(false);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                finish();
            }
        });
        
        TextView tv3 = (TextView) findViewById(R.id.testCodeTV);
        tv3.setTypeface(App.typefaceHarmoniaReg);
        tv3.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * factor);
        
        mEdit = (EditText) findViewById(R.id.testCodeField);
        mEdit.setTypeface(App.typefaceHarmoniaReg);
        mEdit.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        
        LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) mEdit.getLayoutParams();
        mEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * factor);
        int w = (int) (75 * factor );
        lparam.width = w;
        lparam.height = btn_w;
        mEdit.setLayoutParams(lparam);
             
        Button btn3 = (Button) findViewById(R.id.goBtn);
        lparam = (LinearLayout.LayoutParams) btn3.getLayoutParams();
        lparam.width = w;
        lparam.height = btn_w;
        btn3.setLayoutParams(lparam);
        btn3.setTypeface(App.typefaceHarmoniaReg);
        btn3.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        btn3.setSoundEffectsEnabled(false);
        // The go button's font is a third of its height; with factor 1.5 the height is 60 px, so
        // the text is 20 px.
        int fontSize = lparam.height / 3;
        btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                String secret = "sszz5";
                // The comparison is exact and case-sensitive, and the input is not trimmed, so
                // surrounding spaces or empty input take the invalid branch.
                if (!mEdit.getText().toString().equals(secret)) {
                    // Show popup saying the test code is invalid
                    App.it.popupMessage = "sszzCode";
                    Intent it = new Intent(ScreenSSZZ.this, PopupGeneric.class);
                    it.putExtra("popupTitle", "Invalid");
                    it.putExtra("popupMessage", "Invalid test code.");
                    startActivity(it);
                    overridePendingTransition(0, 0);
                } else {
                    // Save funnel preference
                    Utils.setFunnel(true);
                    // Reset the current pack
                    App.it.optionsChanged = true;
                    // The pack is reset before solvePack runs. The id that solvePack returns is
                    // then given the not-started status under the current pack's id.
                    App.it.mDatabaseFunctions.resetPack(App.it.currentPack);
                    // Solve the current pack and update the puzzle status
                    int id = App.it.mDatabaseFunctions.solvePack(App.it.currentPack);
                    App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(Consts.StatusNotStarted, id, App.it.currentPack.Id);
                    finish();
                }
            }
        });
    }
        
}
