/*
 * Plays the tutorial on pack 1, puzzle 1 from a fresh install. After each tutorial popup, ok
 * records its message, taps OK and brings the board back. Between popups the test does what each
 * step asks (drags, taps, clearing the guess, swiping the clues) and checks the board. At the end
 * it checks the six collected messages in order and the prefs that finishing the tutorial writes.
 */
package com.telnovel.monkeywrench;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.telnovel.monkeywrench.GameboardTest.*;
import static org.junit.Assert.*;

// The tutorial on pack 1 puzzle 1, played from a fresh install to its end.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

    /**
     * Messages are kept in popup order; JUnit builds a new instance for each test, so the list
     * starts empty.
     */
    private final List<String> messages = new ArrayList<>();

    // Reads the tutorial popup on top, taps its OK, and brings the board back to the front.
    private void ok(ScreenGameboard gb) {
        // Waits long enough for the next step's popup to be posted before reading it.
        AppDriver.idle(1200);
        Activity popup = AppDriver.next();
        messages.add(((TextView) popup.findViewById(R.id.messageTV)).getText().toString());
        tap(popup, "OK");
        // The popup is on top, so the board must be resumed before it can take drags and taps.
        AppDriver.resume(gb);
        AppDriver.idle(100);
    }

    // Every step, from the first popup to "Now you know how to play".
    @Test
    public void tutorialRunsToTheEnd() throws Exception {
        ScreenGameboard gb = tapPuzzle(AppDriver.openPack(packScreen(), 1), 1);
        assertEquals("B_ _ _ _ _", clues(gb).get(1));
        ok(gb);
        ok(gb);
        // Drags through six cells, given as coordinate pairs, to spell the word the step asks for.
        drag(gb, 6, 5, 6, 4, 6, 3, 5, 3, 4, 3, 4, 2);
        assertEquals(1, wordStatus(1, 1, 106));
        ok(gb);
        tapEach(gb, 4, 7, 5, 7, 5, 6, 5, 5, 4, 5);
        assertEquals(1, wordStatus(1, 1, 101));
        ok(gb);
        assertEquals("GRPA", guess(gb));
        gb.findViewById(R.id.gbClearButton).performClick();
        AppDriver.idle(200);
        assertEquals("", guess(gb));
        ok(gb);
        View frame = gb.findViewById(R.id.cluesFrame);
        swipeClues(gb, 500, 20, -400);
        // A swipe of -400 leaves the clue frame at x = -720, within 1.
        assertEquals(-720f, frame.getX(), 1);
        ok(gb);
        // ok ran six times, once per step, so exactly six messages are expected.
        assertEquals(6, messages.size());
        assertTrue(messages.get(0).startsWith("Monkey Wrench is all about finding words."));
        assertTrue(messages.get(1).contains("\"BANANA.\""));
        assertTrue(messages.get(2).contains("could it be CHESS?"));
        assertTrue(messages.get(3).contains("just tap the \"X\""));
        assertTrue(messages.get(4).contains("Swipe left on the clue area"));
        assertEquals("Now you know how to play. Have fun!", messages.get(5));
        assertTrue(App.prefs.getBoolean("tutComplete", false));
        // The default is true, so this passes only once the tutorial has written the funnel off.
        assertFalse(App.prefs.getBoolean("funnelActive", true));
        assertFalse(App.it.mFunnelActive);
        assertTrue(gb.findViewById(R.id.gbHintButton).isEnabled());
    }
}
