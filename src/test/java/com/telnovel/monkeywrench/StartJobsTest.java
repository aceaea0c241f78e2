package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The start from the launcher to the pack screen and what goes on around it.
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void unpaid() {
        // Clears the billing state, so a product or purchase added by another test does not carry
        // over.
        BillingClient.testReset();
    }

    static ScreenPack startToPacks() {
        AppDriver.launch();
        // The title splash takes up to 2000 ms to hand over to the pack screen.
        AppDriver.idle(2000);
        return (ScreenPack) AppDriver.next();
    }

    static List<String> packNames(Activity pack) {
        List<String> names = new ArrayList<>();
        ViewGroup rows = pack.findViewById(R.id.packButtonsLayout);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Each pack button carries its MWPack as its tag.
                names.add(((MWPack) row.getChildAt(i).getTag()).Name);
            }
        }
        return names;
    }

    // The label under a pack's name: its price, "Not Available", or the played mark once bought.
    static String label(Activity pack, int packId) {
        // The label's id is the pack id plus 100000.
        return ((TextView) pack.findViewById(packId + 100000)).getText().toString();
    }

    // The title splash, then a button for each pack a player can see (Pathways only once bought,
    // no older daily packs, no test packs); the free Jade pack and the install are recorded.
    @Test
    public void launcherOpensPackScreenWithAButtonPerPack() {
        ScreenPack pack = startToPacks();
        // Pathways is absent because it has not been bought.
        assertEquals(Arrays.asList("Coconuts", "Jade", "Bamboo"), packNames(pack));
        assertEquals("PURCHASE_TYPE_FREE", App.it.mDatabaseFunctions.getPurchaseType("com.telnovel.monkeywrench.jade"));
        assertTrue(App.prefs.getBoolean("install_done", false));
    }

    // A title resumed while a screen is active reopens that screen at once and finishes.
    @Test
    public void titleReopensTheActiveScreen() {
        startToPacks();
        // Takes the welcome popup off the started list, so next() gives the screen the title
        // reopens.
        AppDriver.next(); // the welcome popup
        Activity title = AppDriver.launch();
        assertTrue(title.isFinishing());
        assertTrue(AppDriver.next() instanceof ScreenPack);
    }

    // Back on the title before it hands over leaves the app; no pack screen follows.
    @Test
    public void backOnTheTitleLeavesTheApp() {
        Activity title = AppDriver.launch();
        AppDriver.idle(500);
        // Back comes at 500 ms, before the handover that the 2000 ms wait would allow.
        title.onBackPressed();
        AppDriver.idle(2000);
        assertTrue(title.isFinishing());
        assertNull(AppDriver.next());
    }

    // On a first run the welcome popup opens and the hand blinks over the packs; the daily
    // button waits for the tutorial.
    @Test
    public void firstRunShowsWelcomeAndHand() {
        ScreenPack pack = startToPacks();
        Activity popup = AppDriver.next();
        assertTrue(popup instanceof PopupGeneric);
        assertTrue(AppDriver.texts(popup.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Welcome!", "Tap a pack to start your first puzzle.")));
        assertEquals(R.id.fingerLayout, ((View) App.it.mFunnelFinger.getParent()).getId());
        assertTrue(App.it.mFunnelFinger.getAnimation() != null);
        Button daily = pack.findViewById(R.id.dpButton);
        assertFalse(daily.isEnabled());
        assertTrue(daily.getText().toString().endsWith("To unlock finish Puzzle 1 in Coconuts"));
    }

    // The back key leaves the app from the pack screen.
    @Test
    public void backLeavesThePackScreen() {
        ScreenPack pack = startToPacks();
        // A full press, down then up, as the system sends it.
        pack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pack.isFinishing());
        // Leaving clears both screen references held by App.
        assertNull(App.it.ActiveScreen);
        assertNull(App.it.StoreScreen);
    }

    // The Reachability receiver that App registers hands the system's connectivity change to the
    // pack screen, which shows its prices as unavailable while offline.
    @Test
    public void connectivityChangeReachesThePackScreen() {
        // Without a product the label would show no price to lose.
        BillingClient.testAddProduct("com.telnovel.monkeywrench.bamboo", "$0.99", "Bamboo");
        ScreenPack pack = startToPacks();
        AppDriver.idle(100);
        assertEquals("50 Puzzles - $0.99", label(pack, 3));
        ConnectivityManager cm = App.it.getSystemService(ConnectivityManager.class);
        // No active network means offline. The broadcast then carries the change to the receiver.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the queued broadcast.
        AppDriver.idle(0);
        assertEquals("Not Available", label(pack, 3));
    }
}
