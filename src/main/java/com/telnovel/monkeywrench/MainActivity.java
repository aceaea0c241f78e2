/*
 * Activity that logs its creation and shows the title layout.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log ("MainActivity onCreate.");
        setContentView(R.layout.layout_title);

        // A null bundle means a fresh start; a non-null one means the activity is being recreated
        // from saved state.
        App.log ("MainAct savedInstanceState == null: " + (savedInstanceState == null));
    }
}
