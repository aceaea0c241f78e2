package com.telnovel.monkeywrench;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The board jobs, played from the pack screen with taps on the real views and touches on the grid.
// Native graphics measure the clue texts, so the clue pages come out as on a device.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameboardTest {

    // Starts the app to the pack screen; the title it left is stopped, as the system does.
    static Activity packScreen() {
        // Two seconds lets the title screen move on to the pack screen.
        Activity title = AppDriver.launch();
        AppDriver.idle(2000);
        Activity pack = AppDriver.next();
        AppDriver.close(title);
        return pack;
    }

    // The state a finished tutorial leaves (App.getFunnelValue too): no funnel, every pack open.
    static void tutorialDone() {
        // Both the field and the prefs are set, so the state holds whether it is read now or at
        // start.
        App.it.mFunnelActive = false;
        App.prefsEditor.putBoolean("funnelActive", false).putBoolean("tutComplete", true).commit();
    }

    // Taps the puzzle's button in a puzzle list, which opens the board. The list was opened by
    // AppDriver.start, so its buttons are built.
    static ScreenGameboard tapPuzzle(Activity list, int puzzleId) {
        ((ViewGroup) list.findViewById(400000 + puzzleId)).getChildAt(0).performClick();
        // A puzzle's row has the view id 400000 plus its puzzle id, e.g. 400003 for puzzle 3. The
        // clicked child is its button.
        AppDriver.idle(200);
        ScreenGameboard gb = (ScreenGameboard) AppDriver.next();
        AppDriver.idle(100);
        return gb;
    }

    // Opens "pack,puzzle" as a player does: a tap on the pack, then on the puzzle. Controls of the
    // Testing screen (reached by the gear, About and 20 taps on its title) are tapped first.
    static ScreenGameboard open(String packAndPuzzle, int... testingControls) throws InterruptedException {
        tutorialDone();
        Activity pack = packScreen();
        if (testingControls.length > 0) {
            Activity about = AppDriver.tapOpen(AppDriver.tapOpen(pack, R.id.settingsButton), R.id.aboutBtn);
            // The title needs 20 taps in a row to open the Testing screen.
            for (int i = 0; i < 20; i++) about.findViewById(R.id.aboutTitleIV).performClick();
            Activity testing = AppDriver.next();
            for (int id : testingControls) testing.findViewById(id).performClick();
        }
        // "1,3" opens pack 1, puzzle 3.
        String[] ids = packAndPuzzle.split(",");
        return tapPuzzle(AppDriver.openPack(pack, Integer.parseInt(ids[0])), Integer.parseInt(ids[1]));
    }

    // Opens a new puzzle and answers the difficulty popup.
    static ScreenGameboard open(String packAndPuzzle, String difficulty, int... testingControls) throws InterruptedException {
        ScreenGameboard gb = open(packAndPuzzle, testingControls);
        tap(AppDriver.next(), difficulty);
        return gb;
    }

    static View find(View v, String text) {
        // Depth first, exact whole-text match; the first view found wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Taps the view that shows this text.
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        // performClick returns true only if a click listener took the tap.
        assertTrue(v.performClick());
        AppDriver.idle(300);
    }

    static HexButton hex(Activity gb, int col, int row) {
        // Hexes are children in column order with 15 per column: col 4, row 2 is child 62.
        return (HexButton) ((ViewGroup) gb.findViewById(R.id.gridHexes)).getChildAt(col * 15 + row);
    }

    // A touch at the centre of a hex, given to the grid's scroll view. A hex learns its bounds
    // when it is drawn, so the screen is drawn first, as a device does after every change.
    static void touch(Activity gb, int action, HexButton hex) {
        View root = gb.getWindow().getDecorView();
        // Hex bounds are set when they are drawn, so the touch below finds the hex.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        View grid = gb.findViewById(R.id.scrollViewHexes);
        // The y coordinate is shifted by the scroll offset, since the event goes to the scroll
        // view.
        MotionEvent e = MotionEvent.obtain(0, 0, action, hex.getLeft() + hex.getWidth() / 2f,
                hex.getTop() + hex.getHeight() / 2f - grid.getScrollY(), 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }

    // Drags a finger across the cells, given as col,row pairs, and lifts it on the last one.
    static void drag(Activity gb, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            touch(gb, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, hex(gb, cells[i], cells[i + 1]));
        }
        // cells must hold col,row pairs, at least one. The lift repeats the last pair.
        touch(gb, MotionEvent.ACTION_UP, hex(gb, cells[cells.length - 2], cells[cells.length - 1]));
        AppDriver.idle(600);
    }

    // Taps the cells one at a time.
    static void tapEach(Activity gb, int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            // A separate down and up on each hex makes each one a tap, not a drag.
            touch(gb, MotionEvent.ACTION_DOWN, hex(gb, cells[i], cells[i + 1]));
            touch(gb, MotionEvent.ACTION_UP, hex(gb, cells[i], cells[i + 1]));
        }
        AppDriver.idle(600);
    }

    // A short tap, or a swipe of dx pixels, on the clue strip at a point of the frame.
    static void swipeClues(Activity gb, float x, float y, float dx) {
        View frame = gb.findViewById(R.id.cluesFrame);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands at x, MOVE and UP at x+dx, so dx 0 is a plain tap.
            MotionEvent e = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? x : x + dx, y, 0);
            frame.dispatchTouchEvent(e);
            e.recycle();
        }
        AppDriver.idle(500);
    }

    // Taps the clue that shows this text (in hint mode, a tap picks the clue).
    static void tapClue(Activity gb, String text) {
        View clue = find(gb.findViewById(R.id.cluesFrame), text);
        int[] frame = new int[2], at = new int[2];
        gb.findViewById(R.id.cluesFrame).getLocationOnScreen(frame);
        clue.getLocationOnScreen(at);
        // 3 px inside the clue's left padding, at its middle height, in frame coordinates.
        swipeClues(gb, at[0] - frame[0] + clue.getPaddingLeft() + 3, at[1] - frame[1] + clue.getHeight() / 2f, 0);
    }

    static List<String> clues(Activity gb) {
        return AppDriver.texts(gb.findViewById(R.id.cluesFrame));
    }

    static int wordStatus(int pack, int puzzle, int word) {
        return App.it.mDatabaseFunctions.getPuzzleForPuzzleId(puzzle, pack, 1).Words.get(word).status;
    }

    static String guess(Activity gb) {
        return ((TextView) gb.findViewById(R.id.txtGuess)).getText().toString();
    }

    static boolean played(int rawId) {
        // The shadow SoundPool records every resource played.
        return shadowOf(App.it.mSoundManager.mSoundPool).wasResourcePlayed(rawId);
    }

    // A new puzzle asks for the difficulty; Easy shows the clues in full.
    @Test
    public void difficultyPopupSetsHowCluesShow() throws Exception {
        ScreenGameboard gb = open("1,555");
        Activity popup = AppDriver.next();
        assertTrue(AppDriver.texts(popup.findViewById(R.id.container)).contains("\nChoose your Difficulty Level"));
        // Before a difficulty is chosen, hidden words show as "_ _ _" under their category titles.
        assertEquals("[Birds, _ _ _, Fish, _ _ _, Trees, _ _ _, _ _ _, ]", clues(gb).toString());
        tap(popup, "Easy");
        assertEquals("[Birds, OWL, Fish, COD, Trees, ELM, OAK, ]", clues(gb).toString());
        Activity tip = AppDriver.next();
        assertTrue(AppDriver.texts(tip.findViewById(R.id.container)).toString().contains("tapping the reset icon at the top right."));
    }

    // CAT by dragging, RUG by tapping its letters one by one.
    @Test
    public void findWordsByDragAndByTaps() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        drag(gb, 0, 0, 0, 1, 0, 2);
        // Status 1 marks word 104 as found. Its hexes empty, so hex 0,1 has no letter.
        assertEquals(1, wordStatus(1, 3, 104));
        assertTrue(clues(gb).contains("CAT"));
        assertEquals("", hex(gb, 0, 1).getLetter());
        assertTrue(played(R.raw.match_found));
        tapEach(gb, 4, 0, 4, 1, 4, 2);
        assertEquals(1, wordStatus(1, 3, 115));
        assertTrue(clues(gb).contains("RUG"));
        assertEquals(0, wordStatus(1, 3, 114));
        // The puzzle's status holds the difficulty: 4 after Hard, as 3 for Normal and 2 for Easy
        // in the tests below.
        assertEquals(4, App.it.mDatabaseFunctions.getPuzzleStatus(3, 1));
    }

    // CAT spelled through MAT's hexes; No leaves the selection, Yes traces CAT and finds it,
    // and the next drag (RUG) is taken at once.
    @Test
    public void monkeyWrenchFixesTheWord() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        // C, A, T taken from MAT's hexes spell a clue on the wrong path, which brings up the
        // monkey wrench popup.
        drag(gb, 0, 0, 1, 0, 1, 1);
        Activity popup = AppDriver.next();
        assertTrue(popup instanceof PopupMonkeyWrench);
        tap(popup, "No");
        AppDriver.resume(gb);
        assertEquals("CAT", guess(gb));
        assertEquals(0, wordStatus(1, 3, 104));
        gb.findViewById(R.id.gbClearButton).performClick();
        AppDriver.idle(200);
        drag(gb, 0, 0, 1, 0, 1, 1);
        popup = AppDriver.next();
        tap(popup, "Yes");
        AppDriver.resume(gb);
        // Four seconds covers the trace animation that follows Yes.
        AppDriver.idle(4000);
        assertEquals(1, wordStatus(1, 3, 104));
        assertTrue(clues(gb).contains("CAT"));
        // MAT's letters stay, since the trace used CAT's own hexes.
        assertEquals("M", hex(gb, 2, 0).getLetter());
        assertEquals("A", hex(gb, 1, 0).getLetter());
        drag(gb, 4, 0, 4, 1, 4, 2);
        assertEquals(1, wordStatus(1, 3, 115));
    }

    // Back while Yes still traces CAT goes to the puzzle list; the steps left
    // of the trace do nothing on the board that was left.
    @Test
    public void backDuringTheMonkeyWrenchTraceLeavesTheBoard() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        drag(gb, 0, 0, 1, 0, 1, 1);
        tap(AppDriver.next(), "Yes");
        AppDriver.resume(gb);
        gb.findViewById(R.id.gbBackButton).performClick();
        // Idles past the whole trace, so any step left would have run by now.
        AppDriver.idle(4000);
        assertTrue(AppDriver.next() instanceof ScreenPuzzle);
        assertEquals(0, wordStatus(1, 3, 104));
    }

    // The X clears the selection and its arrows. The arrow from M down to A (odd columns
    // sit half a hex lower) points down.
    @Test
    public void clearButtonClearsSelection() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        ViewGroup grid = gb.findViewById(R.id.gridHexes);
        int hexes = grid.getChildCount();
        // The arrow is added after the hexes, so it is child number hexes.
        drag(gb, 2, 0, 1, 0);
        assertEquals("MA", guess(gb));
        assertTrue(grid.getChildCount() > hexes);
        ArrowView arrow = (ArrowView) grid.getChildAt(hexes);
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        arrow.draw(new Canvas(drawn));
        // The lowest row drawn is the head's narrow tip, below the stop point, not its wide base.
        int lowest = 0, width = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            int row = 0;
            for (int x = 0; x < drawn.getWidth(); x++) if (drawn.getPixel(x, y) != 0) row++;
            if (row > 0) {
                lowest = y;
                width = row;
            }
        }
        // A narrow last row below the stop point means the head points down.
        assertTrue(lowest > arrow.mStopY && width < 4);
        gb.findViewById(R.id.gbClearButton).performClick();
        AppDriver.idle(200);
        assertEquals("", guess(gb));
        assertEquals(hexes, grid.getChildCount());
    }

    // A swipe left shows the next clue page and lights its dot; a swipe right goes back.
    @Test
    public void swipeBrowsesCluePages() throws Exception {
        ScreenGameboard gb = open("1,1", "Easy");
        ViewGroup dots = gb.findViewById(R.id.layoutPageIndicator);
        View frame = gb.findViewById(R.id.cluesFrame);
        assertEquals(2, dots.getChildCount());
        swipeClues(gb, 400, 20, -300);
        // The frame moves 720 px left for page two, within 1 px.
        assertEquals(-720f, frame.getX(), 1);
        // The active page's dot is at full alpha, the others at 0.5.
        assertEquals(1f, dots.getChildAt(1).getAlpha(), 0);
        assertEquals(0.5f, dots.getChildAt(0).getAlpha(), 0);
        swipeClues(gb, 100, 20, 300);
        assertEquals(0f, frame.getX(), 1);
        assertEquals(1f, dots.getChildAt(0).getAlpha(), 0);
    }

    // With hints owned (the Testing screen unlocks them), Hint goes straight to hint mode; a
    // clue's Vowels shows its vowels.
    @Test
    public void ownedHintShowsVowels() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard", R.id.unlockHintsBtn);
        tap(gb, "Hint");
        assertEquals("Tap an item above to get a hint.", guess(gb));
        assertNull(AppDriver.next());
        tapClue(gb, "_ _ _");
        assertEquals(View.VISIBLE, gb.findViewById(R.id.gbHintFrame).getVisibility());
        tap(gb, "Vowels");
        // The vowel hint turns _ _ _ into _A_.
        assertEquals("_A_", clues(gb).get(1));
        assertEquals(2, wordStatus(1, 3, 114));
        // A hint still costs one free hint with hints owned, 15 down to 14.
        assertEquals(14, App.prefs.getInt("HINTS_REMAINING", 15));
        assertEquals("Hint", ((TextView) gb.findViewById(R.id.gbHintButton)).getText().toString());
    }

    // Without owned hints the popup offers a free hint once one has been used; Last Letters.
    @Test
    public void freeHintShowsLastLetters() throws Exception {
        // A count below 15 means a hint was used, which makes the popup offer a free one.
        App.prefsEditor.putInt("HINTS_REMAINING", 14).commit();
        ScreenGameboard gb = open("1,3", "Hard");
        tap(gb, "Hint");
        Activity popup = AppDriver.next();
        assertTrue(AppDriver.texts(popup.findViewById(R.id.container)).contains("You have 14 free hints remaining."));
        tap(popup, "Use a Free Hint");
        tapClue(gb, "_ _ _");
        tap(gb, "Last Letters");
        assertEquals("_ _T", clues(gb).get(1));
        // Last letters alone is status 4.
        assertEquals(4, wordStatus(1, 3, 114));
        assertEquals(13, App.prefs.getInt("HINTS_REMAINING", 15));
    }

    // Reset from the board clears the rows and asks for the difficulty again.
    @Test
    public void resetPuzzleAsksDifficultyAgain() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        drag(gb, 0, 0, 0, 1, 0, 2);
        assertEquals(1, wordStatus(1, 3, 104));
        gb.findViewById(R.id.gbResetButton).performClick();
        AppDriver.idle(200);
        Activity popup = AppDriver.next();
        assertTrue(AppDriver.texts(popup.findViewById(R.id.container)).contains("This puzzle will be reset. Are you sure you want to continue?"));
        tap(popup, "OK");
        AppDriver.resume(gb);
        assertEquals(0, wordStatus(1, 3, 104));
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(3, 1));
        // The reset puts the letters back on the hexes.
        assertEquals("A", hex(gb, 0, 1).getLetter());
        tap(AppDriver.next(), "Normal");
        assertEquals("[Floor Coverings, M_ _, R_ _, Pets, C_ _, ]", clues(gb).toString());
    }

    // The back button goes to the puzzle list.
    @Test
    public void backButtonGoesToPuzzleList() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        gb.findViewById(R.id.gbBackButton).performClick();
        assertTrue(gb.isFinishing());
        Activity list = AppDriver.next();
        assertTrue(list instanceof ScreenPuzzle);
        // The board's intent carries a single extra.
        assertEquals(1, tapPuzzle(list, 3).getIntent().getExtras().size());
    }

    // The monkey in the header plays its sound and bounces.
    @Test
    public void monkeyEasterEgg() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        View monkey = gb.findViewById(R.id.gbMonkeyButton);
        monkey.performClick();
        assertTrue(played(R.raw.easter_egg_3));
        assertNotNull(monkey.getAnimation());
    }

    // With the Testing double-tap on, two taps on the guess field find all but one word.
    @Test
    public void testingDoubleTapSolvesAllButOne() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard", R.id.solveAllButLastChk);
        View field = gb.findViewById(R.id.txtGuess);
        field.performClick();
        field.performClick();
        assertEquals(1, wordStatus(1, 3, 114));
        assertEquals(1, wordStatus(1, 3, 115));
        // All words but CAT (104) are found, so M's hex empties and C's stays.
        assertEquals(0, wordStatus(1, 3, 104));
        assertEquals("", hex(gb, 2, 0).getLetter());
        assertEquals("C", hex(gb, 0, 0).getLetter());
    }

    // Adjacency on the odd-q grid: even columns reach a row up on their sides, odd ones a row down.
    @Test
    public void hexAdjacency() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        assertTrue(hex(gb, 0, 1).isAdjacentToHexagon(hex(gb, 0, 0)));
        assertTrue(hex(gb, 0, 1).isAdjacentToHexagon(hex(gb, 1, 1)));
        assertTrue(hex(gb, 0, 1).isAdjacentToHexagon(hex(gb, 1, 0)));
        // In odd-q layout, column 0 is even, so its side neighbours are rows 1 and 0, not 2.
        assertFalse(hex(gb, 0, 1).isAdjacentToHexagon(hex(gb, 1, 2)));
        assertTrue(hex(gb, 1, 0).isAdjacentToHexagon(hex(gb, 2, 1)));
        assertFalse(hex(gb, 1, 1).isAdjacentToHexagon(hex(gb, 2, 0)));
        assertFalse(hex(gb, 0, 0).isAdjacentToHexagon(hex(gb, 0, 2)));
        assertFalse(hex(gb, 3, 0).isAdjacentToHexagon(hex(gb, 4, 0)));
        // 0,2 is not next to 0,0, so the drag keeps only C.
        drag(gb, 0, 0, 0, 2);
        assertEquals("C", guess(gb));
    }

    // The word check: a spelling no clue has, a clue spelled on another word's hexes, the clue's
    // own hexes, and a word already found.
    @Test
    public void wordCheck() throws Exception {
        ScreenGameboard gb = open("1,3", "Hard");
        java.util.LinkedHashMap<Integer, HexButton> cat = new java.util.LinkedHashMap<>(), mat = new java.util.LinkedHashMap<>();
        for (int row = 0; row < 3; row++) cat.put(row, hex(gb, 0, row));
        // Keyed by each hex's tag, as the board keys a selection.
        for (HexButton h : new HexButton[]{hex(gb, 2, 0), hex(gb, 1, 0), hex(gb, 1, 1)}) mat.put((Integer) h.getTag(), h);
        // TAC matches no clue, so no popup.
        assertFalse(gb.checkWord("TAC", cat));
        assertNull(AppDriver.next());
        // Lower case still matches CAT, so its wrong hexes bring the popup.
        assertFalse(gb.checkWord("cat", mat));
        assertTrue(AppDriver.next() instanceof PopupMonkeyWrench);
        assertEquals(0, wordStatus(1, 3, 104));
        assertTrue(gb.checkWord("CAT", cat));
        assertEquals(1, wordStatus(1, 3, 104));
        // CAT is already found, so the same check fails quietly.
        assertFalse(gb.checkWord("CAT", cat));
        assertNull(AppDriver.next());
    }

    // The puzzle's row takes the chosen difficulty at the first touch of a brown hex; a found word
    // gets its row; a reset (status 0) deletes them.
    @Test
    public void puzzleAndWordStatusRows() throws Exception {
        ScreenGameboard gb = open("1,555", "Normal");
        AppDriver.next();
        // Choosing the difficulty writes nothing; status is still 0.
        assertEquals(0, App.it.mDatabaseFunctions.getPuzzleStatus(555, 1));
        tapEach(gb, 4, 0);
        // The first touch of a brown hex records Normal as status 3.
        assertEquals(3, App.it.mDatabaseFunctions.getPuzzleStatus(555, 1));
        tapEach(gb, 4, 1, 5, 1);
        assertEquals(1, wordStatus(1, 555, 111));
        assertEquals(0, wordStatus(1, 555, 110));
        // Status 0 resets the puzzle and deletes its word rows.
        App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(0, 555, 1);
        assertEquals(0, wordStatus(1, 555, 111));
    }

    // Hint statuses: vowels 2, then last letters as well 6, last letters alone 4; Solution traces
    // the path. Every hint takes one free hint, never below 0.
    @Test
    public void hintStatusesAndFreeHintCount() throws Exception {
        // Two free hints for three hints: 2, 1, 0, then it stays at 0.
        App.prefsEditor.putInt("HINTS_REMAINING", 2).commit();
        ScreenGameboard gb = open("1,3", "Hard", R.id.unlockHintsBtn);
        tap(gb, "Hint");
        tapClue(gb, "_ _ _");
        tap(gb, "Vowels");
        assertEquals(2, wordStatus(1, 3, 114));
        tap(gb, "Hint");
        tapClue(gb, "_A_");
        // Once vowels are shown, Vowels is disabled for that clue.
        assertFalse(find(gb.findViewById(R.id.gbHintFrame), "Vowels").isEnabled());
        tap(gb, "Last Letters");
        // Vowels 2 plus last letters 4 gives status 6.
        assertEquals(6, wordStatus(1, 3, 114));
        assertEquals("_AT", clues(gb).get(1));
        tap(gb, "Hint");
        tapClue(gb, "_ _ _");
        tap(gb, "Last Letters");
        assertEquals(4, wordStatus(1, 3, 115));
        assertEquals(0, App.prefs.getInt("HINTS_REMAINING", -1));
        tap(gb, "Hint");
        tapClue(gb, "_ _ _");
        tap(gb, "Solution");
        AppDriver.idle(800);
        assertEquals("CAT", guess(gb));
        // Solution only traces the path; the word is not marked found.
        assertEquals(0, wordStatus(1, 3, 104));
        assertEquals(0, App.prefs.getInt("HINTS_REMAINING", -1));
    }

    // The difficulty popup's error paths: the back key closes the popup and play goes on at Hard; a
    // tap outside the popup goes back to the puzzle list.
    @Test
    public void difficultyPopupBackKeyAndOutsideTap() throws Exception {
        ScreenGameboard gb = open("1,3");
        Activity popup = AppDriver.next();
        // The back key closes the popup and play goes on at Hard, status 4.
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
        tapEach(gb, 0, 0);
        assertEquals(4, App.it.mDatabaseFunctions.getPuzzleStatus(3, 1));
        gb.findViewById(R.id.gbBackButton).performClick();
        gb = tapPuzzle(AppDriver.next(), 555);
        // A tap on the container, outside the popup's content, ends the board too.
        AppDriver.next().findViewById(R.id.container).performClick();
        assertTrue(gb.isFinishing());
        assertTrue(AppDriver.next() instanceof ScreenPuzzle);
    }

    // A hint at Easy: the clue is shown in full, so a tap on it traces the word's path at once.
    @Test
    public void easyHintTracesThePath() throws Exception {
        ScreenGameboard gb = open("1,3", "Easy", R.id.unlockHintsBtn);
        tap(gb, "Hint");
        tapClue(gb, "CAT");
        AppDriver.idle(800);
        assertEquals("CAT", guess(gb));
        assertEquals(View.INVISIBLE, gb.findViewById(R.id.gbHintFrame).getVisibility());
        // Easy shows the whole clue, so the hint traces at once and closes the hint frame. Status
        // 2 is Easy, and one hint is used.
        assertEquals(2, App.it.mDatabaseFunctions.getPuzzleStatus(3, 1));
        assertEquals(14, App.prefs.getInt("HINTS_REMAINING", 15));
    }
}
