package com.telnovel.monkeywrench;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dailyserver.DailyPuzzleServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyDownloadTest {
    private static final String SOURCE = "&source=MW-EN-GOOGLE";

    @Rule
    public final ExternalResource dailyServer = AppDriver.dailyServer();

    private static String daily(String date) {
        // The resource base comes first, then the date (for example "20240315"), then SOURCE.
        return App.res.getString(R.string.dailyPuzzleURL) + date + SOURCE;
    }

    private static List<String> words(int puzzleId, int packId, int layout) {
        List<String> words = new ArrayList<>();
        // The lists compare in the order the Words map gives its values.
        for (MWWord word : App.it.mDatabaseFunctions.getPuzzleForPuzzleId(puzzleId, packId, layout).Words.values()) {
            words.add(word.wordText);
        }
        return words;
    }

    private static int status(int puzzleId, int packId) {
        return App.it.mDatabaseFunctions.getPuzzleStatus(puzzleId, packId);
    }

    @Test
    public void downloadStoresThePuzzleAndItsStatusUnderTheAskedId() {
        String bonus = App.res.getString(R.string.bonusDailyPuzzleURL) + "20240315" + SOURCE;
        // The bonus URL asks for the date 20240315, but everything is stored under the nine-digit
        // id 202403151 because getDailyPuzzle overwrites each row's Puzzle_Id.
        assertEquals("SUCCESS", Utils.getDailyPuzzle(bonus, 202403151));
        assertEquals(0, status(202403151, -1));
        assertEquals(Arrays.asList("ONE", "TWO"), words(202403151, -1, 1));
        assertEquals(Arrays.asList("ONE", "TWO"), words(202403151, -1, 2));
        // The date id itself was never written, so no status row exists for it and getPuzzleStatus
        // answers -1.
        assertEquals(-1, status(20240315, -1));
    }

    @Test
    public void secondDownloadReplacesAndAFailedOneKeepsWhatWasStored() {
        assertEquals("SUCCESS", Utils.getDailyPuzzle(daily("20240315"), 20240315));
        // Status 1 is set so that the next download's reset to 0 can be seen.
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, 20240315, -1);
        assertEquals("SUCCESS", Utils.getDailyPuzzle(daily("20240315"), 20240315));
        assertEquals(Arrays.asList("BLUE", "PINK", "DOG"), words(20240315, -1, 1));
        assertEquals(0, status(20240315, -1));

        // Status 1 is set again so that each of the three failures that follow (a dashed date, the
        // server stopped, no network) can be shown to leave it alone.
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, 20240315, -1);
        assertTrue(Utils.getDailyPuzzle(daily("2024-03-15"), 20240315).startsWith("ERROR: "));
        DailyPuzzleServer.stop();
        assertTrue(Utils.getDailyPuzzle(daily("20240315"), 20240315).startsWith("ERROR: "));
        ConnectivityManager cm = (ConnectivityManager) App.it.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isOnline is false, so getDailyPuzzle returns the no_internet
        // text before it makes any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("ERROR: " + App.res.getString(R.string.no_internet), Utils.getDailyPuzzle(daily("20240315"), 20240315));
        assertEquals(Arrays.asList("BLUE", "PINK", "DOG"), words(20240315, -1, 1));
        assertEquals(1, status(20240315, -1));
    }

    @Test
    public void dailyAndRegularPuzzlesAreRoutedByIdToTheirOwnDatabase() {
        assertEquals("SUCCESS", Utils.getDailyPuzzle(daily("20240315"), 20240315));
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(2, 20240315, -1);
        assertEquals(Arrays.asList("BLUE", "PINK", "DOG"), words(20240315, -1, 1));
        // Puzzle 30001 of pack 3001 is a regular puzzle, and it keeps its own words and status
        // next to the daily one.
        assertEquals(Arrays.asList("LAB", "PUG"), words(30001, 3001, 1));
        assertEquals(2, status(20240315, -1));
        assertEquals(0, status(30001, 3001));
        // The next day was never downloaded, so its status reads -1.
        assertEquals(-1, status(20240316, -1));
    }

    // Resetting a daily puzzle: the reset icon downloads the puzzle again and starts it afresh.
    @Test
    public void resettingADailyPuzzleDownloadsItAgainAndStartsAfresh() throws Exception {
        int today = Integer.parseInt(DailyMenuTest.daysAgo(0));
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        menu.findViewById(R.id.dpBtnFrame3).findViewById(R.id.btnTop).performClick();
        ScreenGameboard gb = (ScreenGameboard) AppDriver.start(AppDriver.awaitStart());
        AppDriver.idle(100);
        GameboardTest.tap(AppDriver.next(), "Hard");
        // Word 1 is given status 1 so the test can show that the reset's download puts it back to
        // 0.
        App.it.mDatabaseFunctions.setWordStatus(1, today, -1, 1);
        // The stored copy loses a word, so that only a new download brings it back.
        App.it.mDatabaseFunctions.execSQL_For_Daily_UserDB("DELETE FROM TBL_PUZZLE_WORD WHERE Word_Id = 3");
        gb.findViewById(R.id.gbResetButton).performClick();
        AppDriver.idle(200);
        GameboardTest.tap(AppDriver.next(), "OK");
        AppDriver.resume(gb);
        // The reset ends by starting the difficulty popup, and by then the status and words have
        // been written again.
        assertEquals(PopupDifficulty.class.getName(), AppDriver.awaitStart().getComponent().getClassName());
        assertEquals(0, status(today, -1));
        assertEquals(Arrays.asList("BLUE", "PINK", "DOG"), words(today, -1, 1));
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleForPuzzleId(today, -1, 1).Words.get(1).status);
    }

    // Back while the reset's download runs goes to the menu; the download still
    // lands, and the board that was left is not reloaded.
    @Test
    public void backWhileAResetDownloadsLeavesTheBoard() throws Exception {
        ScreenDailyPuzzleMenu menu = AppDriver.openDailyMenu();
        menu.findViewById(R.id.dpBtnFrame3).findViewById(R.id.btnTop).performClick();
        ScreenGameboard gb = (ScreenGameboard) AppDriver.start(AppDriver.awaitStart());
        AppDriver.idle(100);
        GameboardTest.tap(AppDriver.next(), "Hard");
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(4, Integer.parseInt(DailyMenuTest.daysAgo(0)), -1);
        gb.findViewById(R.id.gbResetButton).performClick();
        AppDriver.idle(200);
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTasks are collected in downloads instead of being run, so the reset's download is
        // held until after Back.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        GameboardTest.tap(AppDriver.next(), "OK");
        AppDriver.resume(gb);
        AppDriver.idle(150);
        gb.findViewById(R.id.gbBackButton).performClick();
        assertTrue(AppDriver.next() instanceof ScreenDailyPuzzleMenu);
        // The held download runs only once the board has been left.
        downloads.get(0).run();
        AppDriver.idle(100);
        // Status 0 shows that the download still stored the puzzle after the board was left.
        assertEquals(0, status(Integer.parseInt(DailyMenuTest.daysAgo(0)), -1));
    }
}
