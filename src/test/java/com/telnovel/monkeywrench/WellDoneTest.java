package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.telnovel.blizzard2.TinyMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.telnovel.monkeywrench.GameboardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Finishing a puzzle: Well Done, its bottom element, and what follows it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WellDoneTest {

    @Before
    public void noTinyMessageYet() throws Exception {
        // Static state outlives a single test, so each test starts unpaid, with no house message
        // and no countdown.
        BillingClient.testReset();
        TinyMessage.mTinyMessageIsAvailable = false;
        TinyMessage.mNextShowCountdown = 0;
    }

    // Finds CAT, MAT and RUG of pack 1 puzzle 3, the last one completing it; Well Done follows.
    static Activity solvePuzzle3(ScreenGameboard gb) {
        // Three drags of three cells each: CAT, MAT and RUG.
        drag(gb, 0, 0, 0, 1, 0, 2);
        drag(gb, 2, 0, 1, 0, 1, 1);
        drag(gb, 4, 0, 4, 1, 4, 2);
        AppDriver.idle(1600);
        return AppDriver.next();
    }

    static List<String> panel(Activity wellDone) {
        return AppDriver.texts(wellDone.findViewById(R.id.welldone_popup_frame));
    }

    // The last word completes the puzzle; Well Done lists every word by category. The house
    // message's download failed, so no button shows in its slot.
    @Test
    public void wellDoneListsWordsWithoutTinyMessageWhenItsDownloadFailed() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        Activity wellDone = solvePuzzle3(gb);
        // The puzzle id comes first and the pack id second, the reverse of the "1,3" order used to
        // open it.
        assertEquals(1, App.it.mDatabaseFunctions.getPuzzleStatus(3, 1));
        assertEquals("[Well Done!, Floor Coverings, MAT, RUG, Pets, CAT]", panel(wellDone).toString());
        // The counter goes from 0 to 1 on this solve.
        assertEquals(1, App.prefs.getInt("puzzlesSolvedSinceLastDisplayedRateUs", 0));
        assertTrue(played(R.raw.level_complete));
    }

    // A house-message server on port 443 (https://tips.example, through the hosts file) whose
    // message is body.
    static MockWebServer tinyMessageServer(String body) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/blizzard2/tinyGet.php")) {
                    return new MockResponse().setBody(body);
                }
                // Other paths, such as tinyTapped, get an empty response.
                return new MockResponse();
            }
        });
        server.useHttps(AppDriver.tls(), false);
        server.start(443);
        return server;
    }

    // The house message answered by a local server shows in the slot, opaque when the message
    // gives no transparency; a tap opens its link.
    @Test
    public void tinyMessageFromServerShowsAndOpensItsLink() throws Exception {
        // The 77 in the body is the request ID that the tap reports back below.
        MockWebServer server = tinyMessageServer("Try our other game!~http://games.example/other~77~FFFFFF~795548~14~0");
        try {
            ScreenGameboard gb = open("1,3", "Hard");
            // Waits up to 50 × 100 ms = 5 s for the download to finish, so the message is there
            // when Well Done opens.
            for (int i = 0; i < 50 && !TinyMessage.mTinyMessageIsAvailable; i++) Thread.sleep(100);
            Activity wellDone = solvePuzzle3(gb);
            Button message = (Button) find(wellDone.findViewById(R.id.welldone_popup_frame), "Try our other game!");
            // An alpha of 255 means the text is fully opaque.
            assertEquals(255, Color.alpha(message.getCurrentTextColor()));
            message.performClick();
            Intent link = shadowOf(App.it).getNextStartedActivity();
            assertEquals("http://games.example/other", link.getDataString());
            RecordedRequest tapped;
            // Skips earlier requests, such as tinyGet, until the tap's request arrives. A 5 s
            // timeout gives null and fails the test.
            do tapped = server.takeRequest(5, TimeUnit.SECONDS); while (!tapped.getPath().startsWith("/blizzard2/tinyTapped.php"));
            assertEquals("/blizzard2/tinyTapped.php?requestID=77", tapped.getPath());
        } finally {
            // Runs even when the test fails, so later tests never see a message left available.
            TinyMessage.mTinyMessageIsAvailable = false;
            server.shutdown();
        }
    }

    // Every third solve offers the rating instead; its tap opens the store page once.
    @Test
    public void thirdSolveOffersRateUs() throws Exception {
        // At 2, this solve makes the third, so the rating is offered; the tap then puts the count
        // back to 0.
        App.prefsEditor.putInt("puzzlesSolvedSinceLastDisplayedRateUs", 2).commit();
        Activity wellDone = solvePuzzle3(open("1,3", "Hard"));
        tap(wellDone, "Like this game? Tap here to give us a 5-star rating.");
        assertEquals(0, App.prefs.getInt("puzzlesSolvedSinceLastDisplayedRateUs", -1));
        assertTrue(App.prefs.getBoolean("ratedApp", false));
        assertFalse(App.prefs.getBoolean("ShowRateUs", true));
        assertEquals("market://details?id=com.telnovel.monkeywrench", shadowOf(App.it).getNextStartedActivity().getDataString());
    }

    // A completed puzzle opens on Well Done, whose Reset Puzzle resets it.
    @Test
    public void completedPuzzleResetsFromWellDone() throws Exception {
        Activity wellDone = solvePuzzle3(open("1,3", "Hard"));
        wellDone.findViewById(R.id.container).performClick();
        AppDriver.close(wellDone);
        ScreenGameboard gb = tapPuzzle(AppDriver.next(), 3);
        wellDone = AppDriver.next();
        tap(wellDone, "Reset Puzzle");
        AppDriver.resume(gb);
        // Confirms the reset.
        tap(AppDriver.next(), "OK");
        AppDriver.resume(gb);
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(3, 1));
        assertTrue(AppDriver.next() instanceof PopupDifficulty);
        // The cell where CAT started shows its first letter again.
        assertEquals("C", hex(gb, 0, 0).getLetter());
    }

    // Finishing the last puzzle of every purchased pack suggests a pack that has a price.
    @Test
    public void noPuzzlesLeftSuggestsAPack() throws Exception {
        // Only this product has a price, so it is the pack the offer can name.
        BillingClient.testAddProduct("com.telnovel.monkeywrench.bamboo", "$1.99", "Bamboo");
        ScreenGameboard gb = open("2,11", "Hard");
        drag(gb, 2, 2, 1, 1, 0, 2, 0, 1);
        drag(gb, 1, 4, 1, 5, 0, 6, 0, 7, 0, 8);
        AppDriver.idle(1600);
        Activity offer = AppDriver.next();
        List<String> texts = AppDriver.texts(offer.findViewById(R.id.container));
        // Passing the texts as the message shows them all if the check fails.
        assertTrue(texts.toString(), texts.contains("Congratulations"));
        assertTrue(texts.toString(), texts.toString().contains("Bamboo"));
        // The offer opens over Well Done, which stays beneath it.
        assertTrue(AppDriver.next() instanceof PopupWellDone);
    }

    // Saved progress naming a word the puzzle does not have resets the puzzle.
    @Test
    public void inconsistentProgressResetsPuzzle() throws Exception {
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(3, 3, 1);
        // Word 999 is no word of this puzzle, so opening the puzzle must reset it.
        App.it.mDatabaseFunctions.setWordStatus(1, 3, 1, 999);
        ScreenGameboard gb = open("1,3");
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(3, 1));
        Activity popup = AppDriver.next();
        assertEquals("[Puzzle Reset, Sorry but something was wrong and this puzzle had to be reset.]",
                AppDriver.texts(popup.findViewById(R.id.container)).subList(0, 2).toString());
        assertTrue(AppDriver.next() instanceof PopupDifficulty);
    }
}
