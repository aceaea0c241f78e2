/*
 * Drives the daily puzzle menu under Robolectric: it opens the menu through AppDriver, taps the
 * buttons for today, the two days before and today's bonus puzzle, and checks the board intent
 * that follows and the status row the download leaves in the database. Daily puzzles live in pack
 * -1, with the puzzle id built from the date by daysAgo. Ad paths are steered through
 * Interstitial's static test hooks, which reset after every test. A MockWebServer takes the daily
 * server's port for failure replies, or port 443 for the house ad.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.fairbid.ads.Interstitial;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dailyserver.DailyPuzzleServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyMenuTest {

    /**
     * Built by AppDriver. As a JUnit ExternalResource it runs its before and after steps around
     * every test in this class.
     */
    @Rule
    public final ExternalResource dailyServer = AppDriver.dailyServer();

    @After
    public void reset() {
        // Interstitial state is static, so ad availability set by one test would otherwise carry
        // into the next.
        Interstitial.testReset();
    }

    /**
     * Returns the local date a number of days back as an eight-digit yyyyMMdd string, which the
     * tests use as the daily puzzle id. Appending "1" gives the bonus id: nine digits, still below
     * Integer.MAX_VALUE (ten digits), so Integer.parseInt accepts it.
     */
    static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        // A negative amount on Calendar.DATE rolls back across month and year ends. For example, 1
        // day before the first of a month gives the last day of the month before.
        cal.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    // Frame 3 is today, 2 yesterday, 1 the day before.
    private static View dayButton(Activity menu, int frame) {
        // The lookup is scoped to the frame first, because each day frame holds its own btnTop.
        return menu.findViewById(frame).findViewById(R.id.btnTop);
    }

    // Today's bonus puzzle, first in the older puzzles' list.
    private static View bonusButton(Activity menu) {
        // Depends on layout order: the bonus entry must be the first child of the first child of
        // olderDPPuzzleLayout.
        return ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.olderDPPuzzleLayout)).getChildAt(0)).getChildAt(0);
    }

    private static void assertGameboard(Intent intent, String puzzle) {
        // The extra holds "pack,puzzle"; for today's daily puzzle that is "-1," followed by the
        // yyyyMMdd date.
        assertEquals(ScreenGameboard.class.getName(), intent.getComponent().getClassName());
        assertEquals(puzzle, intent.getStringExtra("packAndpuzzleID"));
    }

    @Test
    public void dailyButtonOpensTheMenu() {
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        // Matches the label form of today's button, using the default locale, as the app does.
        String today = new SimpleDateFormat("MMM d").format(Calendar.getInstance().getTime());
        assertTrue(AppDriver.texts(menu.findViewById(R.id.dpBtnFrame3)).contains(today));
        assertTrue(AppDriver.texts(menu.findViewById(R.id.olderDPPuzzleLayout)).contains("Today's Bonus Puzzle"));
    }

    @Test
    public void backReturnsToThePackScreen() {
        AppDriver.openDailyMenu().findViewById(R.id.puzzleBackBtn).performClick();
        // Lets the click's posted work run, so that AppDriver.next() sees the activity it starts.
        AppDriver.idle(100);
        assertTrue(AppDriver.next() instanceof ScreenPack);
    }

    @Test
    public void todaysPuzzleDownloadsAndOpensWithNoAdAvailable() throws Exception {
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        dayButton(menu, R.id.dpBtnFrame3).performClick();
        assertGameboard(AppDriver.awaitStart(), "-1," + daysAgo(0));
        // Status 0 shows the download stored a row. Compare the failed download below, which reads
        // -1.
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(daysAgo(0)), -1));
    }

    @Test
    public void yesterdaysPuzzleOpensThroughTheAdBranch() throws Exception {
        // Set before the menu opens, so the menu's ad map records this placement as available
        // (checked next).
        Interstitial.testMakeAvailable(Consts.PlacementDailyMinus1);
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        assertTrue(App.it.adAvailableMap.get(Consts.PlacementDailyMinus1));
        dayButton(menu, R.id.dpBtnFrame2).performClick();
        assertGameboard(AppDriver.awaitStart(), "-1," + daysAgo(1));
    }

    @Test
    public void dayButtonsMarkSolvedAndStartedPuzzles() {
        // The argument order is status, puzzle id, pack id. Yesterday gets status 1 and two days
        // back gets 3; the menu shows these as a check mark and an ellipsis, and today, with no
        // row, shows nothing.
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, Integer.parseInt(daysAgo(1)), -1);
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(3, Integer.parseInt(daysAgo(2)), -1);
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        assertEquals("", ((TextView) menu.findViewById(R.id.dpBtnFrame3).findViewById(R.id.dpStatusTV)).getText().toString());
        assertEquals("\u221A", ((TextView) menu.findViewById(R.id.dpBtnFrame2).findViewById(R.id.dpStatusTV)).getText().toString());
        assertEquals("\u2026", ((TextView) menu.findViewById(R.id.dpBtnFrame1).findViewById(R.id.dpStatusTV)).getText().toString());
    }

    @Test
    public void offlineAndServerErrorsShowAPopupAndFreeTheButtons() throws Exception {
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        ConnectivityManager cm = (ConnectivityManager) App.it.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the server-error half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the click takes the offline branch and does not download.
        shadowOf(cm).setActiveNetworkInfo(null);
        dayButton(menu, R.id.dpBtnFrame1).performClick();
        // The popup comes as an intent; AppDriver.start builds it so its texts can be read.
        Activity popup = AppDriver.start(AppDriver.awaitStart());
        assertTrue(AppDriver.texts(popup.findViewById(R.id.container)).contains(App.res.getString(R.string.no_internet)));
        // A failure must enable the day button again, or the player could not retry.
        assertTrue(dayButton(menu, R.id.dpBtnFrame1).isEnabled());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Frees DailyPuzzleServer.PORT for the MockWebServer. The try-with-resources block shuts
        // the mock server down when the block ends.
        DailyPuzzleServer.stop();
        try (MockWebServer server = new MockWebServer()) {
            // A body starting "ERROR: " is shown as a popup whose text is the message without that
            // prefix, as the exact-element check below requires.
            server.enqueue(new MockResponse().setBody("ERROR: Today's puzzle is not ready yet."));
            server.start(DailyPuzzleServer.PORT);
            dayButton(menu, R.id.dpBtnFrame3).performClick();
            popup = AppDriver.start(AppDriver.awaitStart());
            assertTrue(AppDriver.texts(popup.findViewById(R.id.container)).contains("Today's puzzle is not ready yet."));
            assertTrue(dayButton(menu, R.id.dpBtnFrame3).isEnabled());
            // -1 means no row: a failed download must not record the puzzle.
            assertEquals(-1, App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(daysAgo(0)), -1));
        }
    }

    @Test
    public void afterAdIsSkippedWhenRemoteConfigHoldsNoValue() throws Exception {
        // Makes an ad available for today's placement, so that only the remote-config value
        // decides whether the after-ad runs.
        Interstitial.testMakeAvailable(Consts.PlacementDailyToday);
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        dayButton(menu, R.id.dpBtnFrame3).performClick();
        AppDriver.awaitStart();
        // Solved on the board, which then goes back to the menu with justCompleted.
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, Integer.parseInt(daysAgo(0)), -1);
        Activity back = AppDriver.start(new Intent(App.it, ScreenDailyPuzzleMenu.class).putExtra("justCompleted", true));
        // Gives the after-ad check time to run on the reopened menu.
        AppDriver.idle(500);
        // The after-ad check ran (it clears the date) and loaded no ad (that shows a wait wrench).
        assertNull(App.it.mAdLastDate);
        assertNotSame(back, App.it.waitWrenchActivity);
        assertNull(AppDriver.next());
    }

    @Test
    public void bonusPuzzleDownloadsAndOpens() throws Exception {
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        bonusButton(menu).performClick();
        // The bonus puzzle id is today's yyyyMMdd with "1" appended.
        assertGameboard(AppDriver.awaitStart(), "-1," + daysAgo(0) + "1");
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(daysAgo(0) + "1"), -1));
    }

    // A failed bonus download stops the wait for its board, so the retry opens exactly one board.
    @Test
    public void bonusRetryAfterAFailedDownloadOpensOneBoard() throws Exception {
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        // With the server down, the bonus download fails and a PopupGeneric appears.
        DailyPuzzleServer.stop();
        bonusButton(menu).performClick();
        Activity popup = AppDriver.start(AppDriver.awaitStart());
        assertTrue(popup instanceof PopupGeneric);
        GameboardTest.tap(popup, "OK");
        DailyPuzzleServer.start();
        bonusButton(menu).performClick();
        assertGameboard(AppDriver.awaitStart(), "-1," + daysAgo(0) + "1");
        // Waits long enough for any board left waiting from the failed try to open; then no second
        // activity may be queued.
        AppDriver.idle(1000);
        assertNull(AppDriver.next());
    }

    // Back while the bonus puzzle downloads goes to the pack screen; the download
    // still lands, and no board opens.
    @Test
    public void backWhileTheBonusPuzzleDownloadsOpensNoBoard() throws Exception {
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        bonusButton(menu).performClick();
        // Pressed while the download is still running.
        menu.onBackPressed();
        assertTrue(AppDriver.next() instanceof ScreenPack);
        // About one second of real time, in 50 ms steps, for the background download to finish and
        // its posted main-thread work to run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppDriver.idle(50);
        }
        // Status 0 proves the download was still stored after the menu was left.
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(daysAgo(0) + "1"), -1));
        assertNull(AppDriver.next());
    }

    @Test
    public void houseAdShowsOnTheMenuAndATapOpensItsDestination() throws Exception {
        // Released when the image request arrives, so the test knows the ad download has reached
        // the image.
        CountDownLatch imageAsked = new CountDownLatch(1);
        try (MockWebServer ads = new MockWebServer()) {
            ads.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // The ad reply holds three fields separated by "~"; the second is the
                    // destination that a tap opens, as the last assertion checks.
                    if (request.getPath().startsWith("/v2/adGet.php")) {
                        return new MockResponse().setBody("https://ads.example/ad.png~http://shop.example/offer~77");
                    }
                    if (request.getPath().equals("/ad.png")) {
                        imageAsked.countDown();
                        // The 500 ms delay leaves a window in which the menu can come back before
                        // the image has loaded.
                        return new MockResponse().setBody("ok").setBodyDelay(500, TimeUnit.MILLISECONDS);
                    }
                    return new MockResponse().setBody("ok");
                }
            });
            // Serves over HTTPS using AppDriver.tls() and listens on 443, the default HTTPS port.
            ads.useHttps(AppDriver.tls(), false);
            ads.start(443);
            App.it.mFunnelActive = false;
            AppDriver.openPackScreen().findViewById(R.id.dpButton).performClick();
            // The started intent is taken and built by hand, so that the test can drive the menu's
            // lifecycle one step at a time.
            Intent opened = shadowOf(App.it).getNextStartedActivity();
            ActivityController<ScreenDailyPuzzleMenu> menu = Robolectric.buildActivity(ScreenDailyPuzzleMenu.class, opened).setup();
            ViewGroup frame = menu.get().findViewById(R.id.adImageFrame);
            // Leaving the menu downloads the ad. Coming back while its image is on the way shows
            // nothing; coming back once it is there shows it, one view however often that is.
            menu.pause().stop();
            assertTrue(imageAsked.await(5, TimeUnit.SECONDS));
            menu.restart().start().resume();
            assertEquals(0, frame.getChildCount());
            // Longer than the 500 ms body delay, so the image has arrived before the next resume.
            Thread.sleep(1000);
            // Repeated pause and resume must not add a second ad view.
            menu.pause().resume().pause().resume();
            assertEquals(View.VISIBLE, menu.get().findViewById(R.id.adImageBorder).getVisibility());
            assertEquals(1, frame.getChildCount());
            // Only an ACTION_DOWN is sent, and it is enough to open the destination.
            frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            Intent destination = AppDriver.awaitStart();
            assertEquals(Intent.ACTION_VIEW, destination.getAction());
            assertEquals("http://shop.example/offer", destination.getDataString());
        }
    }
}
