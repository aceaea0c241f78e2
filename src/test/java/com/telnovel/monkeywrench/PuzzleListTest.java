package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The puzzle list (ScreenPuzzle), reached from the pack screen by a tap on a pack.
@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {

    private static Activity openList(int packId) throws InterruptedException {
        AppDriver.launch();
        AppDriver.idle(2000);
        return AppDriver.openPack(AppDriver.next(), packId);
    }

    // The numbered button of a puzzle id, and its mark.
    private static Button button(Activity list, int puzzleId) {
        return (Button) ((ViewGroup) list.findViewById(400000 + puzzleId)).getChildAt(0);
    }

    // J2.1: on the first run only puzzle 1 of pack 1 can be tapped, under the blinking hand; the tap
    // starts the board with that pack and puzzle.
    @Test
    public void openPuzzle() throws Exception {
        Activity list = openList(1);
        assertTrue(button(list, 1).isEnabled());
        assertFalse(button(list, 555).isEnabled());
        assertFalse(button(list, 3).isEnabled());
        assertSame(list.findViewById(R.id.fingerLayout), App.it.mFunnelFinger.getParent());
        assertNotNull(App.it.mFunnelFinger.getAnimation());

        button(list, 1).performClick();
        AppDriver.idle(100);
        Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenGameboard.class.getName(), board.getComponent().getClassName());
        assertEquals("1,1", board.getStringExtra("packAndpuzzleID"));
        assertEquals("1", App.it.currentPuzzleNumber);
        assertTrue(list.isFinishing());
    }
}
