package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.telnovel.blizzard2.TinyMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dailyserver.DailyPuzzleServer;
import okhttp3.mockwebserver.MockWebServer;

import static com.telnovel.monkeywrench.GameboardTest.*;
import static com.telnovel.monkeywrench.PurchaseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Purchases past the pack screen: the hints popup, the offers that follow a solved puzzle and the
// older daily packs, each bought through BillingManager and the billing stand-in.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseFlowTest {
    /**
     * This is the same product id as OlderDailyTest.DP2014.
     */
    static final String DP2014 = "com.telnovel.monkeywrench.dp2014";

    @Before
    public void unpaid() {
        BillingClient.testReset();
        // TinyMessage keeps static state across tests. Clearing it stops a message fetched by an
        // earlier test from showing here.
        TinyMessage.mTinyMessageIsAvailable = false;
        TinyMessage.mNextShowCountdown = 0;
    }

    // The message of the next PopupGeneric the app started, passing over the other Activities.
    static String popupMessage() {
        // Each call consumes one started intent, so the Activities passed over are gone from the
        // queue.
        for (Intent i; (i = shadowOf(App.it).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(PopupGeneric.class.getName())) return i.getStringExtra("popupMessage");
        }
        return null;
    }

    // Buys twice: the first flow is cancelled and unlocks nothing, the second the store completes
    // with a purchase of sku.
    static void cancelThenBuy(Runnable buy, String sku) {
        // No next purchase is set yet, so this first flow ends without a purchase.
        buy.run();
        AppDriver.idle(300);
        // The cancelled flow is still counted as in progress, and the second run below goes ahead
        // regardless.
        assertTrue(App.it.purchaseInProgress);
        assertEquals("", db().getPurchaseType(sku));
        assertFalse(App.prefs.getBoolean("HINTS_OWNED", false));
        assertNull(popupMessage());
        BillingClient.testSetNextPurchase(purchase(sku));
        buy.run();
        AppDriver.idle(300);
    }

    static Activity solvePack2Puzzle11(ScreenGameboard gb) {
        drag(gb, 2, 2, 1, 1, 0, 2, 0, 1);
        drag(gb, 1, 4, 1, 5, 0, 6, 0, 7, 0, 8);
        // The 1600 ms lets the solve finish before the following Activity is taken.
        AppDriver.idle(1600);
        return AppDriver.next();
    }

    static View olderPackButton(Activity menu) {
        // This is row 1, column 0 of the older-pack area, the same button as
        // OlderDailyTest.packAreaButton(menu, 1, 0).
        return ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.olderDPPuzzleLayout)).getChildAt(1)).getChildAt(0);
    }

    // With the stand-in as the running app has it, the hints popup cannot sell, and the last
    // puzzle of the free packs is followed by Well Done alone: no pack offer, no priced message.
    @Test
    public void unpaidStoreSellsNothingOnTheBoard() throws Exception {
        // Fields are separated by "~". The %s in the text becomes the SKU's price, as
        // tinyMessageSellsThePackItOffers shows with $0.99.
        try (MockWebServer server = WellDoneTest.tinyMessageServer("Bamboo: 50 puzzles for %s~" + BAMBOO + "~78~FFFFFF~795548~14~0")) {
            ScreenGameboard gb = open("2,11", "Hard");
            // This polls for at most 50 × 100 ms = 5 s for the message to arrive.
            for (int i = 0; i < 50 && !TinyMessage.mTinyMessageIsAvailable; i++) Thread.sleep(100);
            assertTrue(TinyMessage.mTinyMessageIsAvailable);
            tap(gb, "Hint");
            Activity hints = AppDriver.next();
            // The label is matched, and its parent is the clickable button.
            View buy = (View) find(hints.getWindow().getDecorView(), "Unlimited Hints\nNot Available").getParent();
            assertFalse(buy.isEnabled());
            hints.onBackPressed();
            Activity wellDone = solvePack2Puzzle11(gb);
            assertTrue(wellDone instanceof PopupWellDone);
            assertFalse(WellDoneTest.panel(wellDone).toString().contains("Bamboo"));
            // Nothing else follows Well Done.
            assertNull(AppDriver.next());
            assertEquals("", db().getPurchaseType(BAMBOO));
        }
    }

    // The priced hints popup; a cancel leaves it open, a purchase owns hints and enters hint mode.
    @Test
    public void hintsPopupBuysUnlimitedHints() throws Exception {
        BillingClient.testAddProduct(HINTS, "$2.99", "Hints");
        ScreenGameboard gb = open("1,3", "Hard");
        tap(gb, "Hint");
        Activity hints = AppDriver.next();
        View buy = (View) find(hints.getWindow().getDecorView(), "Buy Unlimited\nHints for $2.99").getParent();
        cancelThenBuy(buy::performClick, HINTS);
        assertTrue(App.prefs.getBoolean("HINTS_OWNED", false));
        assertTrue(App.prefs.getBoolean("iscustomer", false));
        // A purchase closes the hints popup, and the board enters hint mode.
        assertTrue(hints.isFinishing());
        assertEquals("Tap an item above to get a hint.", guess(gb));
        assertNeverAcknowledged();
    }

    // Well Done's house message offers a pack at its price; its tap buys the pack.
    @Test
    public void tinyMessageSellsThePackItOffers() throws Exception {
        BillingClient.testAddProduct(BAMBOO, "$0.99", "Bamboo");
        try (MockWebServer server = WellDoneTest.tinyMessageServer("Bamboo: 50 puzzles for %s~" + BAMBOO + "~78~FFFFFF~795548~14~0")) {
            ScreenGameboard gb = open("1,3", "Hard");
            for (int i = 0; i < 50 && !TinyMessage.mTinyMessageIsAvailable; i++) Thread.sleep(100);
            Activity wellDone = WellDoneTest.solvePuzzle3(gb);
            View message = find(wellDone.findViewById(R.id.welldone_popup_frame), "Bamboo: 50 puzzles for $0.99");
            cancelThenBuy(message::performClick, BAMBOO);
            // The bought message is removed from Well Done.
            assertNull(message.getParent());
        }
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(BAMBOO));
        assertEquals("You can now find your new puzzle pack on the main screen.", popupMessage());
        assertNeverAcknowledged();
    }

    // The pack suggested when nothing is left shows its price and is bought from the popup.
    @Test
    public void noPuzzlesLeftSellsTheSuggestedPack() throws Exception {
        BillingClient.testAddProduct(BAMBOO, "$1.99", "Bamboo");
        Activity offer = solvePack2Puzzle11(open("2,11", "Hard"));
        View buy = offer.findViewById(R.id.oneBtn);
        // texts gives a list, so its toString wraps the single label in brackets.
        assertEquals("[$1.99]", AppDriver.texts(buy).toString());
        cancelThenBuy(buy::performClick, BAMBOO);
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(BAMBOO));
        assertTrue(offer.isFinishing());
        assertEquals("You can now find your new puzzle pack on the main screen toward the bottom of the list", popupMessage());
        assertNeverAcknowledged();
    }

    // A daily puzzle solved 15 days after the install offers Pathways once; it is bought.
    @Test
    public void pathwaysOfferSellsPathwaysAfterADailyPuzzle() throws Exception {
        BillingClient.testAddProduct(PATHWAYS, "$1.99", "Pathways");
        // An install date this far back puts today well past the 15 days.
        App.prefsEditor.putString("installDate", "20200101").commit();
        DailyPuzzleServer.start();
        try {
            AppDriver.openDailyMenu().findViewById(R.id.dpBtnFrame3).findViewById(R.id.btnTop).performClick();
            ScreenGameboard gb = (ScreenGameboard) AppDriver.start(AppDriver.awaitStart());
            AppDriver.idle(100);
            tap(AppDriver.next(), "Hard");
            drag(gb, 3, 4, 4, 4, 5, 3, 6, 4);
            drag(gb, 5, 2, 6, 3, 6, 2, 5, 1);
            drag(gb, 0, 3, 1, 2, 1, 3);
            AppDriver.idle(1600);
        } finally {
            DailyPuzzleServer.stop();
        }
        Activity offer = AppDriver.next();
        assertTrue(AppDriver.texts(offer.findViewById(R.id.container)).contains("One Time Offer"));
        // The flag is set when the offer shows, which keeps the offer to one showing.
        assertTrue(App.prefs.getBoolean("PathwaysShown", false));
        cancelThenBuy(offer.findViewById(R.id.oneBtn)::performClick, PATHWAYS);
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(PATHWAYS));
        assertTrue(App.prefs.getBoolean("PathwaysUserResponded", false));
        assertNeverAcknowledged();
    }

    // An older daily pack without a price is not for sale.
    @Test
    public void unpaidStoreLeavesOlderDailyPacksUnsold() {
        View pack = olderPackButton(AppDriver.openDailyMenu());
        assertTrue(AppDriver.texts(pack).contains("Not Available"));
        assertFalse(pack.isEnabled());
    }

    // A priced older daily pack is bought through its confirm popup and then opens its months.
    @Test
    public void olderDailyPackIsBoughtAfterTheConfirmPopup() {
        BillingClient.testAddProduct(DP2014, "$0.99", "2014 Dailies");
        Activity menu = AppDriver.openDailyMenu();
        assertTrue(AppDriver.texts(olderPackButton(menu)).contains("3 Puzzles - $0.99"));
        // Each purchase asks again: the pack's button opens the confirm popup, whose Yes buys.
        cancelThenBuy(() -> {
            olderPackButton(menu).performClick();
            AppDriver.idle(200);
            Activity confirm = AppDriver.next();
            assertTrue(confirm instanceof PopupConfirmDPPurchase);
            confirm.findViewById(R.id.oneBtn).performClick();
        }, DP2014);
        assertEquals("PURCHASE_TYPE_PAID", db().getPurchaseType(DP2014));
        assertTrue(App.prefs.getBoolean("iscustomer", false));
        // After the purchase the same button opens the months and no longer opens the confirm
        // popup.
        olderPackButton(menu).performClick();
        AppDriver.idle(200);
        assertTrue(AppDriver.next() instanceof ScreenDailyPuzzleMonth);
        assertNeverAcknowledged();
    }
}
