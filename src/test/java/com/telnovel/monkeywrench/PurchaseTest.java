package com.telnovel.monkeywrench;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Purchases on the pack screen: every purchase runs through BillingManager and the billing stand-in.
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    static final String BAMBOO = "com.telnovel.monkeywrench.bamboo";
    static final String PATHWAYS = "com.telnovel.monkeywrench.pathways";
    static final String HINTS = "com.telnovel.monkeywrench.hints";
    static final String PLAYNBO = "com.telnovel.monkeywrench.playnbo";

    @Before
    public void unpaid() {
        BillingClient.testReset();
    }

    // A purchase as the store hands it over; no key signs it, so its signature never verifies.
    static Purchase purchase(String sku) {
        // The JSON carries the productId and purchaseToken that BillingManager reads. No key made
        // the signature string.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}",
                "c2lnbmF0dXJl", Purchase.PurchaseState.PURCHASED);
    }

    static DatabaseFunctions db() {
        return App.it.mDatabaseFunctions;
    }

    // BillingManager checks every purchase's signature; none passes, so none is acknowledged.
    static void assertNeverAcknowledged() {
        // At least one "signature is bad" line is required. A test that processed no purchase
        // through BillingManager fails here.
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MW")) {
            assertFalse(item.msg, item.msg.contains("acknowledgePurchase response"));
            refused |= item.msg.contains("signature is bad");
        }
        assertTrue(refused);
    }

    // The pack screen of a player past the first-run funnel, once the store has answered.
    static ScreenPack startPastFunnel() {
        Utils.setFunnel(true);
        ScreenPack pack = StartJobsTest.startToPacks();
        AppDriver.idle(100);
        return pack;
    }

    // The store's sheet has covered the screen and closes.
    static void resume(ScreenPack pack) {
        // Pause then resume is the screen's side of the store's sheet opening and closing. The
        // buttons are relabelled on resume.
        pack.onPause();
        pack.onResume();
    }

    // With the stand-in as the running app has it, nothing can be bought: no prices, no purchase.
    @Test
    public void unpaidStoreOffersNothing() {
        ScreenPack pack = startPastFunnel();
        // A pack button's id is 200000 plus the pack index. Index 3 is Bamboo on this screen.
        View bamboo = pack.findViewById(3 + 200000);
        assertEquals("Not Available", StartJobsTest.label(pack, 3));
        assertFalse(bamboo.isEnabled());
        assertEquals("Not Available", App.it.mPriceInfo.get(HINTS));
        long now = SystemClock.uptimeMillis();
        // Raw touches are sent because performClick calls the listener even on a disabled View,
        // while a touch on a disabled View clicks nothing.
        bamboo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bamboo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.idle(200);
        assertFalse(App.it.purchaseInProgress);
        assertEquals("", db().getPurchaseType(BAMBOO));
    }

    // Tapping a priced pack opens the store; a cancelled flow unlocks nothing, a completed one
    // records the pack and the button opens it after the store closes.
    @Test
    public void buyAPack() throws Exception {
        BillingClient.testAddProduct(BAMBOO, "$0.99", "Bamboo");
        ScreenPack pack = startPastFunnel();
        View bamboo = pack.findViewById(3 + 200000);
        assertEquals("50 Puzzles - $0.99", StartJobsTest.label(pack, 3));
        assertTrue(bamboo.isEnabled());

        // No next purchase is set, so this flow is cancelled.
        bamboo.performClick();
        AppDriver.idle(200);
        assertEquals("", db().getPurchaseType(BAMBOO));
        resume(pack);

        BillingClient.testSetNextPurchase(purchase(BAMBOO));
        bamboo.performClick();
        AppDriver.idle(200);
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(BAMBOO));
        assertTrue(App.prefs.getBoolean("iscustomer", false));
        assertNeverAcknowledged();
        resume(pack);
        // An owned pack's button has no price label.
        assertEquals("", StartJobsTest.label(pack, 3));
        assertTrue(AppDriver.openPack(pack, 3) instanceof ScreenPuzzle);
    }

    // At the start owned purchases are restored and the prices arrive on the buttons.
    @Test
    public void pricesAndRestoreOnResume() {
        BillingClient.testAddProduct(BAMBOO, "$0.99", "Bamboo");
        // The owned purchase is returned by the store at start and restored as paid.
        BillingClient.testSetOwnedPurchases(Collections.singletonList(purchase(PATHWAYS)));
        ScreenPack pack = StartJobsTest.startToPacks();
        AppDriver.idle(100);
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(PATHWAYS));
        assertFalse(App.it.mFunnelActive);
        assertEquals("50 Puzzles - $0.99", StartJobsTest.label(pack, 3));
        assertTrue(pack.findViewById(3 + 200000).isEnabled());
        assertNeverAcknowledged();
    }

    // Each kind of SKU bought from the pack screen reaches its own result; a cancel reaches none.
    @Test
    public void eachKindOfSkuReachesItsResult() {
        // processPurchase is called directly here, with no store involved.
        Utils.processPurchase(App.USER_CANCELLED, HINTS);
        assertFalse(App.prefs.getBoolean("HINTS_OWNED", false));
        assertFalse(App.prefs.getBoolean("iscustomer", false));
        Utils.processPurchase(App.SUCCESS, HINTS);
        assertTrue(App.prefs.getBoolean("HINTS_OWNED", false));
        assertTrue(App.prefs.getBoolean("iscustomer", false));

        ScreenPack pack = StartJobsTest.startToPacks();
        // PLAYNBO is bought first. Once PlayNBO is active, the HINTS and PATHWAYS bought after it
        // get PlayNBO results, so reordering this list changes the asserts.
        for (String sku : Arrays.asList(PLAYNBO, HINTS, PATHWAYS)) {
            BillingClient.testAddProduct(sku, "$1.99", sku);
            BillingClient.testSetNextPurchase(purchase(sku));
            pack.purchaseProduct(sku);
            AppDriver.idle(100);
        }
        assertTrue(App.prefs.getBoolean("PLAY_NBO_ACTIVE", false));
        assertTrue(App.prefs.getBoolean("PlayNBO_HintsOwned", false));
        assertEquals("PURCHASE_TYPE_PLAYNBO_PAID", db().getPurchaseType(PATHWAYS));
    }

    // A restore records each owned SKU once, with the type of the day, and keeps a recorded type.
    @Test
    public void restoreKeepsRecordedPurchaseTypes() {
        Utils.processRestore(Arrays.asList(BAMBOO, "com.telnovel.monkeywrench.jade"));
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(BAMBOO));
        assertEquals("PURCHASE_TYPE_FREE", db().getPurchaseType("com.telnovel.monkeywrench.jade"));
        App.prefsEditor.putBoolean("PLAY_NBO_ACTIVE", true).commit();
        // BAMBOO keeps its recorded PAID type. Only the newly restored PATHWAYS takes PlayNBO's
        // type.
        Utils.processRestore(Arrays.asList(BAMBOO, PATHWAYS));
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(BAMBOO));
        assertEquals("PURCHASE_TYPE_PLAYNBO_PAID", db().getPurchaseType(PATHWAYS));
    }

    // A pack bought under PlayNBO is on sale again while PlayNBO is off, and owned while it is on.
    @Test
    public void playNboPacksCountOnlyWhilePlayNboIsOn() {
        BillingClient.testAddProduct(BAMBOO, "$0.99", "Bamboo");
        db().setPurchasedPack(BAMBOO, "PURCHASE_TYPE_PLAYNBO_PAID");
        ScreenPack pack = StartJobsTest.startToPacks();
        AppDriver.idle(100);
        assertFalse(((MWPack) pack.findViewById(3 + 200000).getTag()).Purchased);
        assertEquals("50 Puzzles - $0.99", StartJobsTest.label(pack, 3));

        App.prefsEditor.putBoolean("PLAY_NBO_ACTIVE", true).commit();
        resume(pack);
        assertTrue(((MWPack) pack.findViewById(3 + 200000).getTag()).Purchased);
        assertEquals("", StartJobsTest.label(pack, 3));
    }
}
