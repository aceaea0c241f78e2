package com.telnovel.monkeywrench;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.appevents.AppEventsLogger;

public class MWActivity extends Activity {
    public boolean scaled = false;
    /**
     * Subclasses set this false before setContentView to skip the padding.
     */
    protected boolean applyWindowInsets = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // Overriding layout/content setters so each screen does NOT have to call
    // installInsetHandling() manually.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        installInsetHandling();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        installInsetHandling();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        installInsetHandling();
    }

    private void installInsetHandling() {
        if (!applyWindowInsets) return;

        // android.R.id.content is the root container for the activity's layout.
        View root = findViewById(android.R.id.content);
        if (root == null) return;

        // Padding the content root with bar and cutout insets keeps layouts clear of system bars.
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Apply padding so children don't render underneath system bars/cutouts.
                Insets sys = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout()
                );
                v.setPadding(sys.left, sys.top, sys.right, sys.bottom);

                // Mark insets consumed to prevent double-padding by nested listeners.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        // Ensure inset listeners get called.
        ViewCompat.requestApplyInsets(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.log("MWActivity onResume");
        AppEventsLogger.activateApp(App.it);
        // Reset on every resume so the screen scales its layout again.
        scaled= false;
    }
}
