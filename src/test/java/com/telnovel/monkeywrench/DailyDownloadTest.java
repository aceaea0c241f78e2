package com.telnovel.monkeywrench;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        return App.res.getString(R.string.dailyPuzzleURL) + date + SOURCE;
    }

    private static List<String> words(int puzzleId, int packId, int layout) {
        List<String> words = new ArrayList<>();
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
        assertEquals("SUCCESS", Utils.getDailyPuzzle(bonus, 202403151));
        assertEquals(0, status(202403151, -1));
        assertEquals(Arrays.asList("ONE", "TWO"), words(202403151, -1, 1));
        assertEquals(Arrays.asList("ONE", "TWO"), words(202403151, -1, 2));
        assertEquals(-1, status(20240315, -1));
    }

    @Test
    public void secondDownloadReplacesAndAFailedOneKeepsWhatWasStored() {
        assertEquals("SUCCESS", Utils.getDailyPuzzle(daily("20240315"), 20240315));
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, 20240315, -1);
        assertEquals("SUCCESS", Utils.getDailyPuzzle(daily("20240315"), 20240315));
        assertEquals(Arrays.asList("BLUE", "PINK", "DOG"), words(20240315, -1, 1));
        assertEquals(0, status(20240315, -1));

        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(1, 20240315, -1);
        assertTrue(Utils.getDailyPuzzle(daily("2024-03-15"), 20240315).startsWith("ERROR: "));
        DailyPuzzleServer.stop();
        assertTrue(Utils.getDailyPuzzle(daily("20240315"), 20240315).startsWith("ERROR: "));
        ConnectivityManager cm = (ConnectivityManager) App.it.getSystemService(Context.CONNECTIVITY_SERVICE);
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
        assertEquals(Arrays.asList("LAB", "PUG"), words(30001, 3001, 1));
        assertEquals(2, status(20240315, -1));
        assertEquals(0, status(30001, 3001));
        assertEquals(-1, status(20240316, -1));
    }
}
