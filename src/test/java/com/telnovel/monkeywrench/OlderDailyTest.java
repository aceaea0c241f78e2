/*
 * Robolectric tests that drive the daily menu's older-pack area through its screens: the 2014
 * pack, its month list and day table, Last 30 Days, and the reset and back buttons. Each step
 * clicks a view, then tap idles and returns the Activity that AppDriver.next reports. buyPack
 * writes the purchase record straight into the database, so a pack opens without a billing flow;
 * only the confirm test registers a priced product. The rule from AppDriver.dailyServer wraps each
 * test, and reset clears BillingClient's test state afterwards.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OlderDailyTest {
    /**
     * Used both as the billing product id and as the key of the pack's purchase record.
     */
    private static final String DP2014 = "com.telnovel.monkeywrench.dp2014";

    @Rule
    public final ExternalResource dailyServer = AppDriver.dailyServer();

    @After
    public void reset() {
        // Resets BillingClient's test state, so a product registered by one test cannot make the
        // pack priced in the next.
        BillingClient.testReset();
    }

    // The button in the older-pack area: row 0 holds the bonus puzzle and Last 30 Days, row 1 the
    // 2014 Dailies pack.
    private static View packAreaButton(Activity menu, int row, int column) {
        ViewGroup rows = menu.findViewById(R.id.olderDPPuzzleLayout);
        // Row first, then column, through two levels of ViewGroup; if the layout changes, the
        // lookup fails with an exception instead of returning a wrong button.
        return ((ViewGroup) rows.getChildAt(row)).getChildAt(column);
    }

    private static Activity tap(View button) {
        button.performClick();
        // The idle gives the click's Activity start time to register before AppDriver.next reads
        // it.
        AppDriver.idle(100);
        return AppDriver.next();
    }

    // As the purchase records it.
    private static void buyPack() {
        // Uses the same type string that PurchaseTest expects after a completed purchase, so the
        // app treats the pack as paid.
        App.it.mDatabaseFunctions.setPurchasedPack(DP2014, "PURCHASE_TYPE_PAID");
    }

    private static Activity openMonths() {
        buyPack();
        // Row 1, column 0 is the 2014 pack; with the record in place, its tap goes to the months
        // screen instead of the confirm popup.
        return tap(packAreaButton(AppDriver.openDailyMenu(), 1, 0));
    }

    // A month or day button, by its title, in the month list or the day table.
    private static View buttonTitled(View parent, String title) {
        // Depth-first search in child order: a view matches only if it has the button id and the
        // title among its texts, so a bare label elsewhere is passed over. The first match wins.
        if (parent.getId() == R.id.daily_puzzle_button && AppDriver.texts(parent).contains(title)) {
            return parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = buttonTitled(((ViewGroup) parent).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers dereference the result, so a missing title fails the test with a
        // NullPointerException.
        return null;
    }

    private static int status(int puzzleId) {
        // Looks up the status within pack 3001, the pack that holds puzzles 30001 to 30004 in
        // these tests; 1 means solved and 0 means reset.
        return App.it.mDatabaseFunctions.getPuzzleStatus(puzzleId, 3001);
    }

    // The mark on a month button: a check when all its puzzles are solved, dots when some are.
    private static String mark(View monthList, String month) {
        return ((TextView) buttonTitled(monthList, month).findViewById(R.id.daily_puzzle_button_status)).getText().toString();
    }

    @Test
    public void unpaidPackAsksToConfirmThePurchase() {
        BillingClient.testAddProduct(DP2014, "$0.99", "2014 Dailies");
        Activity menu = AppDriver.openDailyMenu();
        View pack = packAreaButton(menu, 1, 0);
        // The label joins the puzzle count and the registered price.
        assertTrue(AppDriver.texts(pack).contains("3 Puzzles - $0.99"));
        assertTrue(pack.isEnabled());
        Activity popup = tap(pack);
        assertTrue(popup instanceof PopupConfirmDPPurchase);
        assertTrue(AppDriver.texts(popup.findViewById(R.id.container)).contains("Older daily Puzzle Note"));
    }

    @Test
    public void purchasedPackOpensItsMonths() {
        Activity months = openMonths();
        assertTrue(months instanceof ScreenDailyPuzzleMonth);
        View list = months.findViewById(R.id.dpMonthButtonLayout);
        assertTrue(AppDriver.texts(list).contains("March 2014"));
        assertTrue(AppDriver.texts(list).contains("April 2014"));
    }

    @Test
    public void last30DaysIsLockedUntilAnOlderPackIsBought() {
        // Row 0, column 1 is Last 30 Days; no pack is bought here, so it answers with the unlock
        // message.
        Activity popup = tap(packAreaButton(AppDriver.openDailyMenu(), 0, 1));
        assertTrue(popup instanceof PopupGeneric);
        assertTrue(AppDriver.texts(popup.findViewById(R.id.container)).contains("To unlock the Last 30 Days purchase any pack on this screen."));
    }

    @Test
    public void last30DaysPuzzleDownloadsAndOpens() throws Exception {
        buyPack();
        Activity last30 = tap(packAreaButton(AppDriver.openDailyMenu(), 0, 1));
        assertTrue(last30 instanceof ScreenLast30DaysMenu);
        String date = DailyMenuTest.daysAgo(3);
        // Day buttons are tagged with the date parsed as an int; three days ago lies inside the
        // 30-day window.
        last30.findViewById(R.id.container).findViewWithTag(Integer.parseInt(date)).performClick();
        // Last 30 Days puzzles carry pack -1 and the date as the puzzle id, joined by a comma.
        assertEquals("-1," + date, AppDriver.awaitStart().getStringExtra("packAndpuzzleID"));
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(date), -1));
    }

    @Test
    public void last30DaysBackReturnsToTheMenu() {
        buyPack();
        Activity last30 = tap(packAreaButton(AppDriver.openDailyMenu(), 0, 1));
        assertTrue(tap(last30.findViewById(R.id.last30BackBtn)) instanceof ScreenDailyPuzzleMenu);
    }

    // The month list with March in two years: each March shows the marks of its own year's puzzles.
    @Test
    public void aMonthInTwoYearsShowsEachYearsMarks() {
        try (SQLiteDatabase master = SQLiteDatabase.openDatabase(App.it.getFilesDir() + "/mw_master", null, SQLiteDatabase.OPEN_READWRITE)) {
            // Adds a March 2015 puzzle to pack 3001 so the list shows two Marches; the try closes
            // the database before the app reads it.
            master.execSQL("INSERT INTO TBL_PACK_PUZZLE VALUES (3001, 30004, 20150301)");
        }
        // Solving 30001 and 30002, the March 2014 puzzles, gives that month a check, while March
        // 2015 stays unmarked.
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, 30001, 3001);
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, 30002, 3001);
        View list = openMonths().findViewById(R.id.dpMonthButtonLayout);
        assertEquals("\u221a", mark(list, "March 2014"));
        assertEquals("", mark(list, "March 2015"));
    }

    @Test
    public void monthOpensItsDays() {
        Activity days = tap(buttonTitled(openMonths().findViewById(R.id.dpMonthButtonLayout), "March 2014"));
        assertTrue(days instanceof ScreenDailyPuzzleDay);
        assertTrue(AppDriver.texts(days.findViewById(R.id.container)).contains("MARCH 2014"));
    }

    // The day table on a screen as wide as the tile width (1024 px): the day buttons stay on the screen.
    @Test
    @Config(qualifiers = "w1024dp-h1366dp-mdpi")
    public void dayButtonsFitAScreenAsWideAsTheTiles() {
        Activity days = tap(buttonTitled(openMonths().findViewById(R.id.dpMonthButtonLayout), "March 2014"));
        AppDriver.idle(100);
        int[] at = new int[2];
        buttonTitled(days.findViewById(R.id.container), "1").getLocationOnScreen(at);
        // A negative x would mean the table was pushed past the left edge.
        assertTrue(at[0] >= 0);
    }

    @Test
    public void dayOpensItsMasterPuzzle() throws Exception {
        Activity days = tap(buttonTitled(openMonths().findViewById(R.id.dpMonthButtonLayout), "March 2014"));
        buttonTitled(days.findViewById(R.id.container), "2").performClick();
        // Day 2 of March 2014 is puzzle 30002, and the id is also saved as the last older daily
        // played.
        assertEquals("3001,30002", AppDriver.awaitStart().getStringExtra("packAndpuzzleID"));
        assertEquals(30002, App.prefs.getInt("LAST_OLD_DP_PLAYED", 0));
    }

    @Test
    public void packResetIconSolvesThenResetsTheWholePack() {
        Activity months = openMonths();
        Activity popup = tap(months.findViewById(R.id.dpMonthResetBtn));
        // twoBtn solves the whole pack; oneBtn, used next, resets it.
        popup.findViewById(R.id.twoBtn).performClick();
        assertEquals(1, status(30001));
        assertEquals(1, status(30003));
        // The first popup closed with its answer, so the icon is tapped again to open a new one.
        tap(months.findViewById(R.id.dpMonthResetBtn)).findViewById(R.id.oneBtn).performClick();
        assertEquals(0, status(30001));
        assertEquals(0, status(30003));
    }

    @Test
    public void dayResetIconSolvesThenResetsJustThatMonth() {
        Activity days = tap(buttonTitled(openMonths().findViewById(R.id.dpMonthButtonLayout), "March 2014"));
        tap(days.findViewById(R.id.dpDayPuzzleResetBtn)).findViewById(R.id.twoBtn).performClick();
        assertEquals(1, status(30001));
        assertEquals(1, status(30002));
        // 30003 is outside March, so the month's solve leaves it alone.
        assertEquals(0, status(30003));
        // Solves the whole pack first, so the month reset is seen to clear only March: 30002
        // returns to 0 while 30003 stays 1.
        App.it.mDatabaseFunctions.solvePack(App.it.currentPack);
        tap(days.findViewById(R.id.dpDayPuzzleResetBtn)).findViewById(R.id.oneBtn).performClick();
        assertEquals(0, status(30002));
        assertEquals(1, status(30003));
    }

    @Test
    public void monthBackReturnsToTheMenu() {
        assertTrue(tap(openMonths().findViewById(R.id.dpMonthBackBtn)) instanceof ScreenDailyPuzzleMenu);
    }

    @Test
    public void dayBackReturnsToTheMonths() {
        Activity days = tap(buttonTitled(openMonths().findViewById(R.id.dpMonthButtonLayout), "March 2014"));
        assertTrue(tap(days.findViewById(R.id.dpDayPuzzleBackBtn)) instanceof ScreenDailyPuzzleMonth);
    }
}
