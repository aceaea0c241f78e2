package com.telnovel.monkeywrench;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The puzzle list (ScreenPuzzle), reached from the pack screen by a tap on a pack.
@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {

    /**
     * One row per status present in pack 1, as status, count and highest puzzle id. "1,25,555"
     * means all 25 puzzles have status 1 and the highest id is 555. A pack with no status rows
     * gives "".
     */
    private static final String PACK1_STATUS = "SELECT Puzzle_Status, COUNT(*), MAX(Puzzle_Id) FROM tbl_Puzzle_Status WHERE Pack_Id = 1 GROUP BY Puzzle_Status ORDER BY Puzzle_Status";

    private static Activity openList(int packId) throws InterruptedException {
        AppDriver.launch();
        // Gives the title splash time to hand over to the pack screen before a pack is tapped.
        AppDriver.idle(2000);
        return AppDriver.openPack(AppDriver.next(), packId);
    }

    // The numbered button of a puzzle id, and the mark beside it.
    private static Button button(Activity list, int puzzleId) {
        // Each puzzle sits in a group whose id is 400000 plus its puzzle id, so puzzle 125 is
        // 400125. Child 0 is the button and child 1 is the mark.
        return (Button) ((ViewGroup) list.findViewById(400000 + puzzleId)).getChildAt(0);
    }

    private static String mark(Activity list, int puzzleId) {
        return ((TextView) ((ViewGroup) list.findViewById(400000 + puzzleId)).getChildAt(1)).getText().toString();
    }

    // The list back on top after a screen over it closed (onStart too when that screen covered it
    // whole); it rebuilds its buttons off the main thread.
    private static void backTo(Activity list, boolean covered) throws InterruptedException {
        // Only a screen that covered the list whole stops it. A popup over it only pauses it, so
        // then onResume alone matches what the system does.
        if (covered) ((ScreenPuzzle) list).onStart();
        ((ScreenPuzzle) list).onResume();
        // Waits for the rebuild, so the asserts that follow never read the buttons from before.
        AppDriver.awaitButtons(list);
    }

    // The rows a query gives on the user database, as "a,b;c,d".
    private static String rows(String sql) {
        StringBuilder out = new StringBuilder();
        // A separate read-only connection to the app's user database, so it sees only what the app
        // has committed. Both the cursor and the database close even when the query throws.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(App.it.getFilesDir() + "/mw_user", null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // No separator goes before the first row. Columns are joined by "," and rows by
                // ";", and a query with no rows gives "".
                out.append(out.length() == 0 ? "" : ";").append(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) out.append(",").append(c.getString(i));
            }
        }
        return out.toString();
    }

    // On the first run only puzzle 1 of pack 1 can be tapped, under the blinking hand; the tap
    // starts the board with that pack and puzzle.
    @Test
    public void openPuzzle() throws Exception {
        Activity list = openList(1);
        assertTrue(button(list, 1).isEnabled());
        // Puzzles 555 and 125 of pack 1 stay locked until puzzle 1 is played.
        assertFalse(button(list, 555).isEnabled());
        assertFalse(button(list, 125).isEnabled());
        // The funnel hand has moved onto this screen's fingerLayout.
        assertSame(list.findViewById(R.id.fingerLayout), App.it.mFunnelFinger.getParent());
        assertNotNull(App.it.mFunnelFinger.getAnimation());

        button(list, 1).performClick();
        AppDriver.idle(100);
        Intent board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenGameboard.class.getName(), board.getComponent().getClassName());
        assertEquals("1,1", board.getStringExtra("packAndpuzzleID"));
        // currentPuzzleNumber holds text, not a number.
        assertEquals("1", App.it.currentPuzzleNumber);
        assertTrue(list.isFinishing());
    }

    // Solve All marks every puzzle solved and ends the funnel, Cancel changes nothing, Reset All
    // clears the pack and, on pack 1, the tutorial flag.
    @Test
    public void resetOrSolvePack() throws Exception {
        Activity list = openList(1);
        list.findViewById(R.id.packResetBtn).performClick();
        AppDriver.idle(100);
        Activity popup = AppDriver.next();
        assertEquals(Arrays.asList("Reset Pack", "All checkmarks in this puzzle pack will be affected.", "Reset All", "Solve All", "Cancel"),
                AppDriver.texts(popup.findViewById(R.id.popup_LL)));
        // The buttons follow the popup's order: oneBtn is Reset All, twoBtn Solve All and threeBtn
        // Cancel.
        popup.findViewById(R.id.twoBtn).performClick();
        AppDriver.idle(200);
        assertTrue(popup.isFinishing());
        assertEquals("1,25,555", rows(PACK1_STATUS));
        assertFalse(App.prefs.getBoolean("funnelActive", true));
        assertTrue(App.prefs.getBoolean("tutComplete", false));
        // The popup did not cover the list whole, so no onStart.
        backTo(list, false);
        assertEquals("√", mark(list, 125));
        assertTrue(button(list, 125).isEnabled());

        list.findViewById(R.id.packResetBtn).performClick();
        AppDriver.idle(100);
        AppDriver.next().findViewById(R.id.threeBtn).performClick();
        AppDriver.idle(200);
        // Cancel must leave resetPuzzle false and the status rows as they were.
        assertFalse(App.it.resetPuzzle);
        assertEquals("1,25,555", rows(PACK1_STATUS));

        list.findViewById(R.id.packResetBtn).performClick();
        AppDriver.idle(100);
        AppDriver.next().findViewById(R.id.oneBtn).performClick();
        AppDriver.idle(200);
        // Reset All removes every status row of pack 1 rather than writing zeros.
        assertEquals("", rows(PACK1_STATUS));
        assertFalse(App.prefs.getBoolean("tutComplete", true));
        backTo(list, false);
        assertEquals("", mark(list, 125));
    }

    // The 20th tap on the pack title opens the test-code screen; a wrong code is
    // refused, "sszz5" solves every puzzle of the pack but the last by number.
    @Test
    public void testCodeSolvesAllButTheLast() throws Exception {
        Activity list = openList(1);
        Button title = list.findViewById(R.id.packTitleBtn);
        assertEquals("COCONUTS", title.getText().toString());
        // Nineteen taps open nothing; only the twentieth starts ScreenSSZZ.
        for (int i = 0; i < 19; i++) title.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        title.performClick();
        Activity sszz = AppDriver.next();
        assertEquals(ScreenSSZZ.class, sszz.getClass());

        EditText code = sszz.findViewById(R.id.testCodeField);
        // The code is matched by case, so the upper-case form is refused.
        code.setText("SSZZ5");
        sszz.findViewById(R.id.goBtn).performClick();
        Activity refused = AppDriver.next();
        assertTrue(AppDriver.texts(refused.findViewById(R.id.container)).containsAll(Arrays.asList("Invalid", "Invalid test code.")));
        assertEquals("", rows(PACK1_STATUS));

        code.setText("sszz5");
        sszz.findViewById(R.id.goBtn).performClick();
        assertTrue(sszz.isFinishing());
        // Puzzle 125 gets status 0 and the other 24 get status 1, the highest of them being 555.
        assertEquals("0,1,125;1,24,555", rows(PACK1_STATUS));
        // ScreenSSZZ covered the list whole, so onStart runs too.
        backTo(list, true);
        assertEquals("√", mark(list, 124));
        assertEquals("", mark(list, 125));
        // Puzzle 125 is left unsolved, yet its button can still be tapped.
        assertTrue(button(list, 125).isEnabled());
    }

    // The puzzle list on a screen as wide as the tile width (1024 px): a row of five ends on the screen.
    @Test
    @Config(qualifiers = "w1024dp-h1366dp-mdpi")
    public void rowsFitAScreenAsWideAsTheTiles() throws Exception {
        Activity list = openList(1);
        AppDriver.idle(100);
        // Puzzle 105's group is the fifth of its row. At mdpi 1 dp is 1 px, so its right edge must
        // not pass 1024.
        View fifth = list.findViewById(400105);
        int[] at = new int[2];
        fifth.getLocationOnScreen(at);
        assertTrue(at[0] + fifth.getWidth() <= 1024);
    }

    // A list that comes back twice while its buttons are still being built shows each of
    // its five rows once.
    @Test
    public void listBackTwiceWhileBuildingShowsEachRowOnce() throws Exception {
        ScreenPuzzle list = (ScreenPuzzle) openList(1);
        List<Runnable> builds = new ArrayList<>();
        // Background parts are collected, not run, so both rebuilds are pending before either
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(builds::add);
        for (int i = 0; i < 2; i++) {
            list.onStart();
            list.onResume();
        }
        // If both rebuilds appended their rows, the layout would hold 10 children instead of 5.
        for (Runnable build : builds) build.run();
        AppDriver.idle(100);
        assertEquals(5, ((ViewGroup) list.findViewById(R.id.PuzzleButtonsLayout)).getChildCount());
    }

    // The back button returns to the pack screen.
    @Test
    public void backToPacks() throws Exception {
        Activity list = openList(1);
        list.findViewById(R.id.puzzleBackBtn).performClick();
        AppDriver.idle(100);
        assertTrue(list.isFinishing());
        assertEquals(ScreenPack.class, AppDriver.next().getClass());
    }

    // The marks come from tbl_Puzzle_Status as the board writes it: 1 is solved, 2-4 in progress
    // (its found words kept), any other status drops the puzzle's word rows; the list scrolls to the
    // row of the puzzle last played (tbl_Current_Puzzle), on a screen too short for all the rows.
    @Test
    @Config(qualifiers = "+h360dp")
    public void statusRowsAsTheListReadsThem() throws Exception {
        // At a height of 360 dp the rows overflow, so the list has to scroll to reach the current
        // puzzle.
        AppDriver.launch();
        AppDriver.idle(2000);
        Activity packs = AppDriver.next();
        DatabaseFunctions db = App.it.mDatabaseFunctions;
        // Each puzzle gets a word row before its status is set. Per the asserts below, status 3
        // keeps the row of 555, while statuses 1 and 0 drop the rows of puzzles 1 and 3.
        db.setWordStatus(1, 1, 1, 101);
        db.SetPuzzleStatusForPuzzleIdWithPackId(1, 1, 1);
        db.setWordStatus(1, 555, 1, 110);
        db.SetPuzzleStatusForPuzzleIdWithPackId(3, 555, 1);
        db.setWordStatus(1, 3, 1, 104);
        db.SetPuzzleStatusForPuzzleIdWithPackId(0, 3, 1);
        // Puzzle 125 becomes the one last played, which the list must scroll to.
        db.setCurrentPuzzleId(1, 125);
        assertEquals("1,1;3,0;555,3", rows("SELECT Puzzle_Id, Puzzle_Status FROM tbl_Puzzle_Status ORDER BY Puzzle_Id"));
        assertEquals("555,110", rows("SELECT Puzzle_Id, Word_Id FROM tbl_Word_Status"));

        Activity list = AppDriver.openPack(packs, 1);
        AppDriver.idle(100);
        // Solved shows "√", in progress shows "…" and status 0 shows nothing.
        assertEquals(Arrays.asList("√", "…", ""), Arrays.asList(mark(list, 1), mark(list, 555), mark(list, 3)));
        ScrollView scroll = list.findViewById(R.id.scrollView);
        View lastRow = (View) list.findViewById(400125).getParent();
        assertTrue(scroll.getScrollY() > 0);
        // The row of puzzle 125 ends inside the visible window.
        assertTrue(lastRow.getBottom() <= scroll.getScrollY() + scroll.getHeight());
    }

    // A pack is complete (1) when all its Puzzle_Count puzzles are solved, in progress (2) when any
    // has another non-zero status, else 0; solvePack returns the last puzzle by number, resetPack
    // clears only its own pack's status and word rows.
    @Test
    public void packStatusSolveAndReset() {
        DatabaseFunctions db = App.it.mDatabaseFunctions;
        // The first pack is Coconuts, pack 1.
        MWPack coconuts = db.getPacks().get(0);
        assertEquals(0, coconuts.Status);
        // A status of 0 does not make the pack in progress.
        db.SetPuzzleStatusForPuzzleIdWithPackId(0, 1, 1);
        assertEquals(0, db.getPacks().get(0).Status);
        db.SetPuzzleStatusForPuzzleIdWithPackId(2, 1, 1);
        assertEquals(2, db.getPacks().get(0).Status);
        // The returned puzzle is 125, not the highest id, 555.
        assertEquals(125, db.solvePack(coconuts));
        assertEquals(1, db.getPacks().get(0).Status);

        // Pack 2 gets a word row and a status row, which must survive the reset of pack 1.
        db.setWordStatus(1, 555, 1, 110);
        db.setWordStatus(1, 11, 2, 116);
        db.SetPuzzleStatusForPuzzleIdWithPackId(2, 11, 2);
        db.resetPack(coconuts);
        assertEquals(0, db.getPacks().get(0).Status);
        assertEquals("11,2", rows("SELECT Puzzle_Id, Puzzle_Status FROM tbl_Puzzle_Status"));
        assertEquals("11,116", rows("SELECT Puzzle_Id, Word_Id FROM tbl_Word_Status"));
    }
}
