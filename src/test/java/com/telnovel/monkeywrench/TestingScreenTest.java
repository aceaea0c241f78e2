/*
 * Robolectric tests that reach the hidden Testing screen the way a user does, then press one of
 * its controls per test and check what follows: popup texts, preferences, purchase state in the
 * database, log lines, a request to a local HTTPS server, or how the board behaves. openTesting
 * must run first in each test, because tap and both fields depend on what it opens. tap clicks,
 * lets AppDriver.idle run, then reads whatever activity started next. A null from it means no
 * popup opened, and some tests assert exactly that.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The hidden Testing screen, reached as a user does: gear, About, 20 taps on the title.
@RunWith(RobolectricTestRunner.class)
public class TestingScreenTest {
    /**
     * The pack screen opened on the way in. Later tests use it as the Intent context and check its
     * pack list.
     */
    private Activity pack;
    /**
     * The Testing screen itself. tap and the date test find their views in it.
     */
    private Activity testing;

    private void openTesting() {
        pack = AppDriver.openPackScreen();
        // Each tapOpen clicks a control and returns the activity it opened, so this goes settings,
        // then About.
        Activity about = AppDriver.tapOpen(AppDriver.tapOpen(pack, R.id.settingsButton), R.id.aboutBtn);
        // The screen only opens after the twentieth click on the About title.
        for (int i = 0; i < 20; i++) {
            about.findViewById(R.id.aboutTitleIV).performClick();
        }
        testing = AppDriver.next();
    }

    // Taps a control and returns the texts of the popup it opens, or null.
    private List<String> tap(int viewId) {
        testing.findViewById(viewId).performClick();
        // Idling before reading lets work posted by the click run first, such as the billing
        // stub's callbacks on the main looper. Otherwise a popup opened from that work would be
        // missed.
        AppDriver.idle(200);
        Activity popup = AppDriver.next();
        return popup == null ? null : AppDriver.texts(popup.findViewById(R.id.container));
    }

    private static boolean logged(String tag, String msg) {
        // The whole trimmed message must match, so a log that only contains msg does not count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.trim().equals(msg));
    }

    @Test
    public void unlockPacksBuysEveryPack() {
        openTesting();
        List<String> popup = tap(R.id.unlockPacksBtn);
        // If no popup opened, popup is null and this line fails with a NullPointerException rather
        // than an assertion.
        assertTrue(popup.contains("Test Result") && popup.contains("All Packs Unlocked"));
        for (MWPack p : App.it.mDatabaseFunctions.getPacks()) {
            assertEquals("PURCHASE_TYPE_PAID", App.it.mDatabaseFunctions.getPurchaseType(p.StoreId));
        }
        assertTrue(App.it.mDatabaseFunctions.packPurchasedCheck("BonusPuzzle"));
        assertTrue(App.it.mDatabaseFunctions.packPurchasedCheck("Last 30 Days"));
        // The default is true, so this passes only if the key was written as false.
        assertFalse(App.prefs.getBoolean("funnelActive", true));
    }

    @Test
    public void resetPurchasesConsumesThemAndClearsThePacks() {
        openTesting();
        // Packs are unlocked first so the reset has purchases to undo.
        tap(R.id.unlockPacksBtn);
        App.prefsEditor.putBoolean("HINTS_OWNED", true).commit();
        List<String> popup = tap(R.id.resetPacksBtn);
        assertTrue(popup.contains("Purchase reset is complete."));
        assertTrue(logged("MW", "PurchaseFlow - consumeSKUAsync: sku = com.telnovel.monkeywrench.hints"));
        for (MWPack p : App.it.mDatabaseFunctions.getPacks()) {
            // Packs with Id 0 or 1 stay purchased and all others are cleared; for example, a pack
            // with Id 2 must read false.
            assertEquals(p.Id <= 1, p.Purchased);
        }
        // The default of true means HINTS_OWNED must really have been written false, not just
        // removed.
        assertFalse(App.prefs.getBoolean("HINTS_OWNED", true));
    }

    @Test
    public void adTestSuiteButtonOpensTheFairBidSuite() {
        openTesting();
        // This button opens no popup; its only trace is a log line under the FairBid tag.
        assertNull(tap(R.id.adTestSuiteBtn));
        assertTrue(logged("FairBid", "stand-in: no test suite"));
    }

    @Test
    public void unlockHintsButtonOwnsHints() {
        openTesting();
        List<String> popup = tap(R.id.unlockHintsBtn);
        assertTrue(popup.contains("Done") && popup.contains("Hints are now unlocked."));
        assertTrue(App.prefs.getBoolean("HINTS_OWNED", false));
    }

    @Test
    public void solveAllButLastCheckboxSetsTheDoubleTapAid() {
        openTesting();
        tap(R.id.solveAllButLastChk);
        assertTrue(App.prefs.getBoolean("TEST_DOUBLE_TAP", false) && App.it.testDoubleTap);
        // On the board: two taps on the guess field find every word but the last.
        Intent puzzle = new Intent(pack, ScreenGameboard.class).putExtra("packAndpuzzleID", "1,3");
        // "1,3" opens pack 1, puzzle 3, and txtGuess is taken before the first popup covers the
        // board.
        View guess = AppDriver.start(puzzle).findViewById(R.id.txtGuess);
        AppDriver.idle(100);
        // The popup that comes up when the board opens is answered with Hard.
        GameboardTest.tap(AppDriver.next(), "Hard");
        guess.performClick();
        guess.performClick();
        // After two taps, the word checked first is found (1) and the other is still unfound (0).
        assertEquals(1, GameboardTest.wordStatus(1, 3, 114));
        assertEquals(0, GameboardTest.wordStatus(1, 3, 104));
        // A second tap on the checkbox clears both the preference and the App field.
        tap(R.id.solveAllButLastChk);
        assertFalse(App.prefs.getBoolean("TEST_DOUBLE_TAP", true) || App.it.testDoubleTap);
    }

    @Test
    public void showTestCasesPutsTheTestPackOnThePackScreen() {
        openTesting();
        // Checked before the checkbox is ticked, so the later pass really comes from the toggle.
        assertFalse(StartJobsTest.packNames(pack).contains("Test Pack"));
        tap(R.id.showTestCaseChk);
        assertTrue(App.prefs.getBoolean("SHOW_TEST_CASES", false) && App.it.gTestShowTestCases);
        // The open pack screen only refreshes its buttons on resume; the next one built lists it.
        assertTrue(StartJobsTest.packNames(AppDriver.openPackScreen()).contains("Test Pack"));
    }

    @Test
    public void blizzardTestingCheckboxFetchesFromTheTestServer() throws Exception {
        openTesting();
        try (MockWebServer server = new MockWebServer()) {
            server.useHttps(AppDriver.tls(), false);
            // Port 443 with AppDriver's TLS lets the app's https URL reach this server.
            server.start(443);
            tap(R.id.blizzardTestingChk);
            // Both keys, with their different spellings, must be set.
            assertTrue(App.prefs.getBoolean("BLIZZARD_TEST", false) && App.prefs.getBoolean("blizzardTest", false));
            assertTrue(App.tinyMessageDebug);
            // takeRequest gives null after 5 seconds with no request, and the next line then fails
            // with a NullPointerException.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // Over https the request goes as HTTP/2, which names the host in ":authority".
            assertEquals("tipstest.example", request.getHeader(":authority"));
            assertTrue(request.getPath().startsWith("/blizzard2/tinyGet.php?appID=MW-EN-GOOGLE"));
        }
    }

    @Test
    public void installDateKeepsAValidDateAndRefusesAnother() {
        openTesting();
        EditText date = testing.findViewById(R.id.installDateET);
        // 2020 is a leap year, so 29 February is valid; it is saved and no popup opens.
        date.setText("20200229");
        assertEquals("20200229", App.prefs.getString("installDate", ""));
        assertNull(AppDriver.next());
        // 2019 is not a leap year, so this date is refused with a popup and the stored value stays
        // 20200229.
        date.setText("20190229");
        assertTrue(AppDriver.texts(AppDriver.next().findViewById(R.id.container))
                .contains("Your entry is not a valid date or is not in the YYYYMMDD format, please try again."));
        assertEquals("20200229", App.prefs.getString("installDate", ""));
    }

    @Test
    public void playNboCheckboxAsksTheStoreAndTurnsOff() {
        openTesting();
        // The store knows no such product for an unpaid user: no flow, no popup, and the pref
        // written before the purchase stays on.
        assertNull(tap(R.id.playNBOTestingChk));
        assertTrue(logged("MW", "PurchaseFlow - Could not fetch ProductDetails for com.telnovel.monkeywrench.playnbo; response=0"));
        // The default is false, so this shows the pref really was written true before the purchase
        // attempt.
        assertTrue(App.prefs.getBoolean("PLAY_NBO_ACTIVE", false));
        // Once the pref is on, the second tap turns it off and reports that in a popup.
        List<String> popup = tap(R.id.playNBOTestingChk);
        assertTrue(popup.contains("Play NBO is now Inactive."));
        assertFalse(App.prefs.getBoolean("PLAY_NBO_ACTIVE", true));
    }
}
