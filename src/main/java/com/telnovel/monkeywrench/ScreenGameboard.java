/*
 * Runs one puzzle screen: it works out which pack and puzzle to open, sizes the header controls
 * from a 1536×460 reference, builds a hexagon grid and a paged strip of clue columns, and fills
 * both from the puzzle record. Guesses come from the grid scroll view through checkWord, which
 * marks clues found, saves each word's status and, once every clue is found, records completion
 * and opens the end-of-puzzle popup. A hint mode swaps the bottom controls, lets the player tap a
 * clue, and then either animates that word's hexes or opens a panel of letter hints; each use
 * lowers the stored free-hint count. On the tutorial puzzle, a numbered step machine, a finger
 * image and delayed handler callbacks lead the player; callbacks that can fire after the board was
 * left test mHexScrollView for null, which goBackToPuzzleMenu sets. Call order matters: onStart
 * finds and sizes the views and builds the empty grid before loadPuzzle fills it, and onResume
 * then handles pending resets and the tutorial.
 */
package com.telnovel.monkeywrench;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Nearly all state lives in fields shared by the layout builders, the touch handlers and the
 * posted runnables, so a method that rebuilds a list or view replaces what the others read on
 * their next call.
 */
public class ScreenGameboard extends MWActivity{

    /**
     * Pack of the open puzzle. It stays at its old value when the ID string has no comma, and -1
     * marks a daily puzzle (see getPackAndPuzzleID).
     */
    private int mPackID = 0;
    private int mPuzzleID = 0;
    private MWPuzzle mPuzzle;
    private FrameLayout mMainView;

    public FrameLayout mGridHexes = null;
    private int mTapCounter;

    private float mBtnWidth;
    private float mBtnHeight;

    /**
     * Hex buttons indexed [column][row]; loadHexes and the tutorial look words' cells up here by
     * Point.x and Point.y.
     */
    private HexButton[][] maHexButtons;
    private HexButton mCurrentHex;
    /**
     * The same buttons keyed by grid position col*rows+row, in creation order; each button's tag
     * holds the same key, which isSelectionCorrect compares.
     */
    private LinkedHashMap<Integer, HexButton> mAllHexButtons;

    /**
     * Copy of the "tutComplete" preference, read in onStart and written when the last tutorial
     * step ends or the tutorial puzzle is reset.
     */
    private boolean mTutorialComplete;
    private ImageView mTutorialFinger;
    private ImageButton mMonkeyButton;

    private LinearLayout mCluesView, mlayoutPageIndicator;
    private FrameLayout mCluesFrame;
    private FrameLayout mHintFrame;
    private ArrayList<LinearLayout> maCategoryLayouts;
    /**
     * One view per clue in build order. Each tag is "categoryTitle~wordId", and checkWord, hint
     * taps and the tutorial split it on "~" to find the MWWord.
     */
    private ArrayList<TextView> maWordTextViews;
    /**
     * Clue views already solved; checkWord treats the puzzle as complete once this list is as long
     * as maWordTextViews.
     */
    private ArrayList<TextView> maWordsFoundTextViews;
    private ArrayList<TextView> maPageIndicators;
    /**
     * Running pixel width of the clue columns on the page being laid out, starting at the left
     * margin; startNewPage and addLastCatPageFiller use it to pad the page out to the display
     * width.
     */
    private int mCatWidthTotal;
    private TextView mTxtGuess;
    private Button mHintButton;
    private ImageButton mBackButton, mResetButton, mClearButton;
    private FrameLayout mClearButtonFrame;

    /**
     * Index of the clue page on screen; the clue frame sits at x = -mPage * mDisplayWidth.
     */
    private int mPage = 0;
    /**
     * Top of the hex scroll view in reference units. Times mScalePercent it equals the header
     * height, because mScalePercent is header height / 460.
     */
    private int mScrollTop;

    private Float mPageIndicatorAlpha = 0.5f;
    private MWWord moLastWord;

    /**
     * Header height divided by the 460-unit reference height; almost every size on this screen is
     * a reference number multiplied by it.
     */
    private float mScalePercent;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mHeaderHeight;
    /**
     * Holds a difficulty constant or, after loadPuzzle, the saved puzzle status; a value below
     * zero makes onStart skip all of its setup.
     */
    private int mDifficulty = 0;

    private ImageView mImgHeaderTrees, mImgPuzzleBack;

    private boolean mDailyPuzzle;

    private MWGridScrollview mHexScrollView;

    /**
     * 1 selects a 7×15 grid and 2 a 10×10 grid (see setGridlayout); the tutorial's finger paths
     * and wrong-selection demo branch on this value.
     */
    private int mGridlayout = 1;
    private int mBtnRows, mBtnCols;
    private Animation mFingerAnimation;

    private ArrayList<MWCategory> mTutorialCatList = null;
    private boolean mIsTutorialPuzzle = false;
    /**
     * Tutorial state: -1 once the tutorial is finished, 0 before it starts, and 1 to 11 for the
     * step showTutorialStep will run next.
     */
    private int mCurrentTutorialStep = 0;
    /**
     * Set when a tutorial swipe drags the clues past half a screen, so releasing that drag in
     * either direction moves to the next page.
     */
    private boolean mShowLastTutorialStep = false;

    /**
     * True while the mismatch popup from isSelectionCorrect is open, so onPause keeps the player's
     * selection for runMonkeyWrench.
     */
    private boolean mShowingMonkeyWrenchPopup;
    /**
     * True while a solution hint animates its hexes; checkWord ignores every guess until the
     * hint's timer clears it.
     */
    private boolean mLockHexGrid = false;

    boolean mShowPathways = false;
    String mPathwayPrice = "";
    String mPathwayStoreID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the layout is inflated here; view lookup, sizing and grid building happen in
        // onStart, so they are redone each time the screen starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gameboard);
    }

    @Override
    public void onStart() {
        super.onStart();
        App.log("GB onStart mDifficulty = " + mDifficulty);
        App.it.ActiveScreen = this;
        mShowingMonkeyWrenchPopup = false;
        // Setup runs only while mDifficulty is not negative. The order is fixed:
        // getPackAndPuzzleID sets the IDs, scaleViews finds the views and sets mScalePercent,
        // setGridlayout sets the column and row counts, and buildHexes needs all of that before
        // loadPuzzle places letters on the hexes.
        if (mDifficulty > -1) {
            getPackAndPuzzleID();
            scaleViews();
            setGridlayout();
            buildHexes(mBtnCols, mBtnRows);

            // Pack 1, puzzle 1 is the tutorial puzzle; the hint button and reduceFreeHints treat
            // the same pair specially.
            mIsTutorialPuzzle = (mPackID == 1 && mPuzzleID == 1);
            mTutorialCatList = null;

            mTutorialComplete = App.prefs.getBoolean("tutComplete", false);
            // A finished tutorial parks the step at -1. Otherwise the tutorial puzzle restarts at
            // step 1 when no step has run yet or when the wasPaused flag is set, and that flag is
            // cleared either way.
            if (mTutorialComplete) {
                mCurrentTutorialStep = -1;
            } else {
                if (mIsTutorialPuzzle && (mCurrentTutorialStep == 0 || App.it.wasPaused)) {
                    mCurrentTutorialStep = 1;
                }
            }
            App.it.wasPaused = false;

            loadPuzzle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.log("GB onResume");

        App.it.StoreScreen = null;
        // A pending reset reloads the puzzle directly; a reset requested from the end-of-puzzle
        // popup reopens the reset popup instead.
        if (App.it.resetPuzzle) {
            resetPuzzle();
        } else if (App.it.resetPuzzleFromWellDone) {
            Intent intent = new Intent(this, PopupResetPuzzle.class);
            startActivity(intent);
            this.overridePendingTransition(0, 0);
        }
        // Runs after any reset so the current tutorial step appears on the reloaded board.
        handleTutorial();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.log("GB onPause.");

        // While the mismatch popup is up, the selection is kept for runMonkeyWrench; otherwise
        // pausing clears it and leaves hint mode, the latter only once the tutorial is finished.
        if (!mShowingMonkeyWrenchPopup) {
            if (mHexScrollView != null) {
                mHexScrollView.clearSelection(true);
            }
            if (mTutorialComplete) {
                handleHintCancel();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        App.log("GB onStop.");

        mImgPuzzleBack = null;
        mImgHeaderTrees = null;
        // Step 0 here lets the next onStart restart an unfinished tutorial puzzle at step 1.
        mCurrentTutorialStep = 0;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        App.log("GB onDestroy.");
        App.it.downloadStuff(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // intentionally empty: no instance state is saved
    }

    /**
     * Applies a chosen difficulty: a non-negative value resets the saved status to not started,
     * rebuilds the clues with the new masking and the hexes, removes the wait indicator and may
     * show the reset tip.
     */
    public void setDifficulty(int xValue) {
        mDifficulty = xValue;
        if (mDifficulty > -1) {
            App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(Consts.StatusNotStarted, mPuzzleID, mPackID);
            buildCategories();
            loadHexes();
            Utils.removeWaitWrench(mMainView);
            showResetDifficultyPopup();
        }
    }

    private void showResetDifficultyPopup() {
        // The tip appears only for pack 1, puzzle 555, which is also the fallback puzzle in
        // getPackAndPuzzleID.
        if (mPackID == 1 && mPuzzleID == 555) {
            Intent popup5 = new Intent(this, PopupGeneric.class);
            popup5.putExtra("popupTitle", "");
            popup5.putExtra("popupMessage", "You can change the difficulty of a puzzle by \ntapping the reset icon at the top right.");
            startActivity(popup5);
            this.overridePendingTransition(0, 0);
        }
    }

    private void loadPuzzle() {
        // Made visible on every load because showWellDone hides it on a completed puzzle.
        mHintButton.setVisibility(View.VISIBLE);

        boolean puzzleWasReset = false;
        // An invalid puzzle is reset to not started before loading, and the flag makes the end of
        // this method show an apology popup in place of the completion popup.
        if (!App.it.mDatabaseFunctions.puzzleIsValid(mPuzzleID)) {
            App.log("GB loadPuzzle puzzle Is NOT Valid");
            puzzleWasReset = true;
            App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(Consts.StatusNotStarted, mPuzzleID, mPackID);
        }

        // The grid layout is passed in so the loaded cell coordinates match the grid that
        // buildHexes made.
        mPuzzle = App.it.mDatabaseFunctions.getPuzzleForPuzzleId(mPuzzleID, mPackID, mGridlayout);
        App.it.mDatabaseFunctions.setCurrentPuzzleId(mPackID, mPuzzleID);

        App.log("GB puzzle status = " + mPuzzle.getStatus());

        // A fresh puzzle asks for a difficulty, holding Hard until setDifficulty replaces it,
        // except an unfinished tutorial, which is fixed at Normal. A started puzzle's saved status
        // is read back as its difficulty, because setPuzzleStatusInProgress stores the difficulty
        // as the status.
        if (mPuzzle.getStatus() == Consts.StatusNotStarted) {  // puzzle not started
            App.log("GB puzzle status is Not Started.");
            if ((mTutorialComplete && mIsTutorialPuzzle) || !mIsTutorialPuzzle) {
                mDifficulty = Consts.DifficultyHard;
                showDifficultyPopup();
            } else {
                mDifficulty = Consts.DifficultyNormal;
            }
        } else {
            mDifficulty = mPuzzle.getStatus();
            // An unfinished tutorial puzzle that was already started is reset; for a non-daily
            // puzzle resetPuzzle reloads through loadAndResetPuzzle, which calls this method again
            // with the status now not started.
            if (!mTutorialComplete && mIsTutorialPuzzle) {
                resetPuzzle();
            }
        }

        // Clues must be built before the hexes are loaded on every path, and both run again inside
        // setDifficulty once a difficulty is chosen.
        buildCategories();
        loadHexes();

        if (puzzleWasReset) {
            Intent intent = new Intent(this, PopupGeneric.class);
            intent.putExtra("popupTitle", "Puzzle Reset");
            intent.putExtra("popupMessage", "Sorry but something was wrong and this puzzle had to be reset.");
            startActivity(intent);
            this.overridePendingTransition(0, 0);
        } else if (mDifficulty == Consts.StatusComplete) {
            mCurrentTutorialStep = 0;
            showWellDone(false,false);
        }
    }

    private void getPackAndPuzzleID() {
        // The ID string is taken from the intent extra "packAndpuzzleID", then the value held in
        // App, then the saved preference, and finally "1,555"; whichever wins is saved back and
        // kept in App for the next start.
        String packAndPuzzleID = null;
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            packAndPuzzleID = (String) extras.get("packAndpuzzleID");
        }
        if (packAndPuzzleID == null) {
            packAndPuzzleID = App.it.currentPackAndPuzzleID;
        }
        if (packAndPuzzleID == null) {
            packAndPuzzleID = App.prefs.getString("packAndpuzzleID", "1,555");
        }

        App.prefsEditor.putString("packAndpuzzleID", packAndPuzzleID);

        // Saving "gameboard" as the last screen and committing together with the ID keeps both
        // preferences in step.
        App.prefsEditor.putString("lastScreen", "gameboard");
        App.prefsEditor.commit();
        App.it.currentPackAndPuzzleID = packAndPuzzleID;

        // "3,12" gives pack 3 and puzzle 12; a lone "12" sets only mPuzzleID and leaves mPackID as
        // it was. A part that is not a number makes parseInt throw.
        String[] array = packAndPuzzleID.split(",");

        if (array.length == 1) {
            mPuzzleID = Integer.parseInt(array[0]);
        } else {
            mPackID = Integer.parseInt(array[0]);
            mPuzzleID = Integer.parseInt(array[1]);
        }

        // A pack of -1 marks a daily puzzle; the flag is also stored in App as lastPuzzleWasDP.
        mDailyPuzzle = (mPackID == -1) ? true : false;
        App.it.lastPuzzleWasDP = mDailyPuzzle;

        App.log("getPackAndPuzzleID packID: " + mPackID + "; puzzleID: " + mPuzzleID);
    }

    /**
     * Picks layout 2 on devices at least 3 inches wide and 1 otherwise, then sets the button
     * counts for that layout: 7 columns × 15 rows or 10 × 10 (the branch for 0 gives 11 × 9).
     * Returns the chosen layout.
     */
    private int setGridlayout() {
        mGridlayout = 1;

        if (Utils.getWidthInInches() >= 3) {  // large device
            mGridlayout = 2;
        }

        if (mGridlayout == 0) {
            mBtnCols = 11;
            mBtnRows = 9;
        } else if (mGridlayout == 1) {
            mBtnCols = 7;
            mBtnRows = 15;
        } else if (mGridlayout == 2) {
            mBtnCols = 10;
            mBtnRows = 10;
        }

        return mGridlayout;
    }

    private void scaleViews() {
        mDisplayWidth = Utils.getDisplayWidth();
        mDisplayHeight = Utils.getDisplayHeight();
        // The header takes 26% of the display height; a 1920 px tall display gives a 499 px
        // header.
        mHeaderHeight = (int) (mDisplayHeight * 0.26f);

        App.log("mDisplayHeight: " + mDisplayHeight);
        App.log("headerHeight: " + mHeaderHeight);

        int color = Color.argb(255, 40, 40, 40);
        int originalHeight;
        int buttonWidth;

        mMainView = (FrameLayout) findViewById(R.id.gb_window);

        mTxtGuess = (TextView) findViewById(R.id.txtGuess);

        mImgHeaderTrees = (ImageView) findViewById(R.id.imgHeaderTrees);
        mImgPuzzleBack = (ImageView) findViewById(R.id.imgPuzzleBack);

        ImageView imgHeaderBottom = (ImageView) findViewById(R.id.imgHeaderBtm);

        originalHeight = 460;
        int originalWidth = 1536;
        // Works out to header height / 460: with a 499 px header it is about 1.085, so a 100-unit
        // button becomes 108 px.
        mScalePercent = (mHeaderHeight * 100f / originalHeight / 100.0f);
        App.log("mScalePercent: " + mScalePercent);

        int imgTreesWidth = (int) (originalWidth * mScalePercent);
        int imgTreesHeight = (int) (originalHeight * mScalePercent);
        // The tree art is 1536 units wide and is centered by pulling half of its overflow off the
        // left edge. With scale 1.085 on a 1080 px display: width 1666, overflow 586, left margin
        // -293.
        int imgTreesLeftNeg = (imgTreesWidth - mDisplayWidth) / 2;

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mImgHeaderTrees.getLayoutParams();

        params1.width = imgTreesWidth;
        params1.height = imgTreesHeight;
        params1.setMargins(-imgTreesLeftNeg, 0, 0, 0);
        mImgHeaderTrees.setLayoutParams(params1);

        originalHeight = 100;
        originalWidth = 100;
        mBackButton = (ImageButton) findViewById(R.id.gbBackButton);
        int btnBackWidth = (int) (originalWidth * mScalePercent);
        int btnBackHeight = (int) (originalHeight * mScalePercent);
        int btnBackMarTop = 0;

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mBackButton.getLayoutParams();

        params2.width = btnBackWidth;
        params2.height = btnBackHeight;
        params2.setMargins(0, btnBackMarTop, 0, 0);
        mBackButton.setLayoutParams(params2);
        mBackButton.setSoundEffectsEnabled(false);
        // The back button plays the tap sound itself, since sound effects are turned off on the
        // view, then leaves without marking the puzzle complete.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                goBackToPuzzleMenu(false);
            }
        });

        originalHeight = 156;
        originalWidth = 208;
        mMonkeyButton = (ImageButton) findViewById(R.id.gbMonkeyButton);
        int btnMonkeyWidth = (int) (originalWidth * mScalePercent);
        int btnMonkeyHeight = (int) (originalHeight * mScalePercent);
        // The negative top margin lifts the button 75 units above its frame's top, and
        // bringToFront keeps it drawn over the header images.
        int btnMonkeyMarTop = -(int) (75 * mScalePercent);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMonkeyButton.getLayoutParams();

        params.width = btnMonkeyWidth;
        params.height = btnMonkeyHeight;
        params.setMargins(0, btnMonkeyMarTop, 0, 0);
        mMonkeyButton.setLayoutParams(params);
        mMonkeyButton.bringToFront();
        mMonkeyButton.setSoundEffectsEnabled(false);
        setMonkeyButton();

        mResetButton = (ImageButton) findViewById(R.id.gbResetButton);
        int btnResetWidth = (int) (100 * mScalePercent);
        int btnResetHeight = (int) (100 * mScalePercent);
        // A left margin of display width minus button width pins the reset button to the right
        // edge.
        int btnResetMarLeft = mDisplayWidth - btnResetWidth;

        params = (FrameLayout.LayoutParams) mResetButton.getLayoutParams();

        params.width = btnResetWidth;
        params.height = btnResetHeight;
        params.setMargins(btnResetMarLeft, 0, 0, 0);
        mResetButton.setLayoutParams(params);
        mResetButton.setSoundEffectsEnabled(false);
        setResetButton();

        mCluesView = (LinearLayout) findViewById(R.id.clueView);
        originalHeight = 200;
        int clueHeight = (int) (originalHeight * mScalePercent);
        int clueWidth = mDisplayWidth;
        // Header rows in reference units: clue area 90 down and 200 tall, page dots 225 down,
        // header bottom strip 360 down, guess row 370 down.
        int clueMarTop = (int) (90 * mScalePercent);

        params = (FrameLayout.LayoutParams) mCluesView.getLayoutParams();

        params.width = clueWidth;
        params.height = clueHeight;
        params.setMargins(0, clueMarTop, 0, 0);
        mCluesView.setLayoutParams(params);

        mCluesFrame = (FrameLayout) findViewById(R.id.cluesFrame);

        originalHeight = 100;
        int barHeight = (int) (originalHeight * mScalePercent);
        int barWidth = mDisplayWidth;
        int barMarTop = (int) (225 * mScalePercent);

        mlayoutPageIndicator = (LinearLayout) findViewById(R.id.layoutPageIndicator);
        params = (FrameLayout.LayoutParams) mlayoutPageIndicator.getLayoutParams();

        params.width = barWidth;
        params.height = barHeight;
        params.setMargins(0, barMarTop, 0, 0);
        mlayoutPageIndicator.setLayoutParams(params);

        originalHeight = 100;
        originalWidth = 1536;
        int imgBtmWidth = (int) (originalWidth * mScalePercent);
        int imgBtmHeight = (int) (originalHeight * mScalePercent);
        // Reuses the trees' left offset so the bottom strip lines up with the tree art above it.
        int imgBtmMarLeft = -imgTreesLeftNeg;
        int imgBtmMarTop = (int) (360 * mScalePercent);

        params = (FrameLayout.LayoutParams) imgHeaderBottom.getLayoutParams();

        params.width = imgBtmWidth;
        params.height = imgBtmHeight;
        params.setMargins(imgBtmMarLeft, imgBtmMarTop, 0, 0);
        imgHeaderBottom.setLayoutParams(params);

        originalHeight = 80;
        int guessHeight = (int) (originalHeight * mScalePercent);
        // The guess field takes the left 75% of the width; the clear button frame starts at that
        // 75% mark and setHintButton puts the hint button 90 units further right, so the three
        // share one row.
        int guessWidth = (int) (mDisplayWidth * 0.75);
        int guessMarLeft = (int) (12 * mScalePercent);
        int guessMarTop = (int) (370 * mScalePercent);

        params = (FrameLayout.LayoutParams) mTxtGuess.getLayoutParams();

        params.width = guessWidth;
        params.height = guessHeight;
        params.setMargins(guessMarLeft, guessMarTop, 0, 0);
        mTxtGuess.setLayoutParams(params);
        mTxtGuess.setPadding(guessMarLeft, 0, 0, 0);
        mTxtGuess.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * mScalePercent);
        mTxtGuess.setTextColor(color);
        mTxtGuess.setTypeface(App.typefaceHarmoniaBold);

        // Attached only after mTxtGuess has its size and font, since it adds a click listener to
        // that field.
        setGuessTextForTesting();

        // clear button
        mClearButton = (ImageButton) findViewById(R.id.gbClearButton);
        mClearButtonFrame = (FrameLayout) findViewById(R.id.gbClearButtonFrame);
        originalHeight = 80;
        originalWidth = 80;
        buttonWidth = (int) (originalWidth * mScalePercent);
        int buttonHeight = (int) (originalHeight * mScalePercent);
        int marginLeft = (int) (mDisplayWidth * 0.75);
        int buttonTopMargin = (int) (370 * mScalePercent);

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) mClearButtonFrame.getLayoutParams();

        params3.width = buttonWidth;
        params3.height = buttonHeight;
        params3.setMargins(marginLeft, buttonTopMargin, 0, 0);
        mClearButtonFrame.setLayoutParams(params3);
        mClearButtonFrame.setSoundEffectsEnabled(false);
        mClearButton.setSoundEffectsEnabled(false);
        setClearButton();

        // This is the hint button.
        mHintButton = (Button) findViewById(R.id.gbHintButton);
        // setHintButton sizes the button and installs the normal Hint click; handleHints later
        // swaps that click for Cancel.
        setHintButton();
        mHintButton.setTypeface(App.typefaceHarmoniaSemiBold);
        mHintButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * mScalePercent);
        int hintColor = Color.argb(255, 255, 255, 255);
        mHintButton.setTextColor(hintColor);
        mHintButton.setSoundEffectsEnabled(false);

        setHintButtonBG(false);

        mHexScrollView = (MWGridScrollview) findViewById(R.id.scrollViewHexes);

        FrameLayout.LayoutParams params6 = (FrameLayout.LayoutParams) mHexScrollView.getLayoutParams();
        // 460 units equals the header height, so the grid starts directly under the header.
        mScrollTop = 460;

        params6.width = mDisplayWidth;
        params6.setMargins(0, (int) (mScrollTop * mScalePercent), 0, 0);
        mHexScrollView.setLayoutParams(params6);

        mHexScrollView.setTxtGuess(mTxtGuess);
        mHexScrollView.setSmoothScrollingEnabled(true);
        mHexScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Hands the scroll view this screen and the display height; goBackToPuzzleMenu passes null
        // and 0 to undo it.
        mHexScrollView.setGameBoardRef(this, mDisplayHeight);
    }

    private void scaleHexBackGround(int contentHeight, int gridLayout){
        int contentWidth = (int) (contentHeight * 0.75f);
        int xOffset = (contentWidth - mDisplayWidth) / 2;

        FrameLayout hexGridFrame = (FrameLayout)findViewById(R.id.hexGridFrame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImgPuzzleBack.getLayoutParams();
        if(mDisplayWidth > contentWidth){
            params.width = mDisplayWidth;
            params.height = contentHeight;
            hexGridFrame.setClipBounds(new Rect(0, 0, mDisplayWidth, contentHeight));
            hexGridFrame.requestLayout();

        }
        mImgPuzzleBack.setLayoutParams(params);
    }

    private void setHintButtonBG(boolean faded) {
        // Both rounded backgrounds use a 15-unit corner radius; the dimmed brown one is chosen
        // whenever the hint button is disabled.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.colorMwBrown));
        gd.setCornerRadius((int) (15 * mScalePercent));

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(getResources().getColor(R.color.colorMwDimmedBrown));
        gd2.setCornerRadius((int) (15 * mScalePercent));

        if (faded) {
            mHintButton.setBackground(gd2);
        } else {
            mHintButton.setBackground(gd);
        }
    }

    private void setGuessTextForTesting() {
        // Active only when testDoubleTap is set: every second tap on the guess field solves every
        // clue except the last one.
        if (App.it.testDoubleTap) {
            mTxtGuess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTapCounter++;
                    if (mTapCounter == 2) {
                        App.it.mSoundManager.playTap();
                        setPuzzleStatusInProgress();

                        if (maWordsFoundTextViews != null) {
                            maWordsFoundTextViews.clear();
                        }

                        // The counter is reset on the second tap, so taps are counted in pairs.
                        mTapCounter = 0;
                        int counter = 0;
                        int wordCount = maWordTextViews.size();
                        for (TextView wordTV : maWordTextViews) {
                            String[] tagParts = wordTV.getTag().toString().split("~");
                            int index = Integer.parseInt(tagParts[1]);
                            MWWord word = mPuzzle.Words.get(index);

                            // The last clue is left unsolved and scrolled into view in both areas,
                            // so one real guess can finish the puzzle through checkWord.
                            if (counter == wordCount - 1) {
                                scrollToWordInCluesArea(wordTV);
                                mHexScrollView.scrollToWord(word.hexes);
                                break;
                            }
                            maWordsFoundTextViews.add(wordTV);

                            // Strikethrough is used only on Easy, where the full text was already
                            // visible; on other difficulties revealing the text shows the word was
                            // found.
                            if (mDifficulty == Consts.DifficultyEasy) {
                                wordTV.setPaintFlags(wordTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   // strikethrough
                            }

                            wordTV.setText(word.wordText);
                            wordTV.setEnabled(false);
                            App.it.mDatabaseFunctions.setWordStatus(Consts.StatusFound, mPuzzleID, mPackID, index);

                            for (HexButton hex : word.hexes) {
                                hex.hideHex();
                            }

                            counter++;
                        }
                    }
                }
            });
        }
    }

    private void buildCategories() {
        // The whole clue area is rebuilt from scratch on each call, with the three view lists
        // replaced by fresh ones.
        mCluesFrame.removeAllViews();
        int fontColor = getResources().getColor(R.color.colorFontClues);

        int margin = (int) (20 * mScalePercent);
        float padding = 70 * mScalePercent;
        float clueTextHeight = 35 * mScalePercent;
        float wordTextHeight = 35 * mScalePercent;
        int widthTotal;

        LinearLayout categoryLL = null;
        LinearLayout.LayoutParams params;    // used for all the LayoutParams

        if (maCategoryLayouts != null) {
            maCategoryLayouts.clear();
        }
        if (maWordTextViews != null) {
            maWordTextViews.clear();
        }
        if (maWordsFoundTextViews != null) {
            maWordsFoundTextViews.clear();
        }

        maCategoryLayouts = new ArrayList<LinearLayout>();
        maWordTextViews = new ArrayList<TextView>();
        maWordsFoundTextViews = new ArrayList<TextView>();

        // top level layout, one per page (screen width)
        LinearLayout pageLinearLayout = new LinearLayout(this);
        mCluesFrame.addView(pageLinearLayout);
        pageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // mTutorialCatList becomes non-null only after reordering, so a second build of the same
        // puzzle, such as from setDifficulty, does not reorder the categories again.
        if (mTutorialCatList == null) {
            reorderCategoriesForTutorial();
        }

        // second level layout, one per category
        mCatWidthTotal = margin;
        int categoryCounter = 0;
        int wordWidth = 0;
        int longestWordWidth = 0;
        int categoryWidth = 0;
        boolean firstCategory = true;
        int pageNumber = 1;

        for (MWCategory category : mPuzzle.Categories) {
            categoryLL = new LinearLayout(this);
            pageLinearLayout.addView(categoryLL);
            categoryLL.setOrientation(LinearLayout.VERTICAL);
            maCategoryLayouts.add(categoryLL);

            TextView categoryTitle = new TextView(this);
            categoryLL.addView(categoryTitle);
            categoryTitle.setText(Utils.handleItalics(category.title));
            categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, clueTextHeight);
            categoryTitle.setTypeface(App.typefaceHarmoniaBold);
            categoryTitle.setTextColor(fontColor);
            categoryTitle.measure(0, 0);
            // A column starts as its title's width plus 70 units of padding; it is widened below
            // if a clue is wider.
            categoryWidth = (int) (categoryTitle.getMeasuredWidth() + padding);
            mCatWidthTotal += categoryWidth;

            params = (LinearLayout.LayoutParams) categoryLL.getLayoutParams();
            params.width = categoryWidth;
            if (firstCategory) {
                firstCategory = false;
                params.setMargins(margin, 0, 0, 0);
            }
            categoryLL.setLayoutParams(params);

            wordWidth = 0;
            longestWordWidth = 0;
            for (MWWord word : category.words) {
                StringBuilder builder = new StringBuilder();
                TextView textView = new TextView(this);
                categoryLL.addView(textView);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextHeight);
                textView.setTypeface(App.typefaceHarmoniaReg);
                // The tag joins the shown category title and the word ID with "~"; every handler
                // that reacts to a clue reads the word back from it.
                textView.setTag(categoryTitle.getText() + "~" + word.wordId);  // use tag in textviews to handle clue clicks
                maWordTextViews.add(textView);

                // Found clues show the full text, struck through only on Easy, are disabled so
                // hint taps skip them, and are counted as found.
                if (word.status == Consts.StatusFound) {  // the word was found
                    builder.append(word.wordText);
                    if (mDifficulty == Consts.DifficultyEasy) {
                        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   // strikethrough
                    }
                    textView.setEnabled(false);
                    maWordsFoundTextViews.add(textView);
                    textView.setText(builder.toString());
                } else {
                    // Unsolved clues on Easy show the full text. On Normal the first letter of
                    // each word is shown and other letters masked; on other difficulties every
                    // letter is masked.
                    if (mDifficulty == Consts.DifficultyEasy) {  // full text shown
                        builder.append(word.wordText);
                    } else {    // letters hidden
                        String currentChar = "";
                        String lastCharThatWasShown = "";
                        for (int i = 0; i < word.wordText.length(); i++) {
                            currentChar = word.wordText.substring(i, i + 1);
                            // Only uppercase A–Z count as letters; digits, punctuation and any
                            // other character are always shown as they are.
                            Boolean isNotLetter = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(currentChar) == -1);

                            // Underscores are separated by one space, so letters read "_ _", and a
                            // word gap becomes three spaces (that separator plus the two for the
                            // gap).
                            if (lastCharThatWasShown.equalsIgnoreCase("_")) {
                                builder.append(" ");
                                lastCharThatWasShown = " ";
                            }

                            if (currentChar.equalsIgnoreCase(" ")) {
                                builder.append("  ");
                                lastCharThatWasShown = "  ";  // two spaces
                            } else {
                                if (isNotLetter) {
                                    // stripLastSpace drops the separator left after an underscore
                                    // so shown punctuation joins it: "DON'T" on Normal becomes "D_
                                    // _'_".
                                    stripLastSpace(builder, lastCharThatWasShown);
                                    builder.append(currentChar);
                                } else {
                                    // On Normal a letter at index 0 or right after a word gap is
                                    // shown: "ICE CREAM" becomes "I_ _   C_ _ _ _", while on Hard
                                    // it is "_ _ _   _ _ _ _ _".
                                    if (mDifficulty == Consts.DifficultyNormal && (i == 0 || lastCharThatWasShown.equalsIgnoreCase("  "))) {
                                        stripLastSpace(builder, lastCharThatWasShown);
                                        builder.append(currentChar);
                                    } else {
                                        builder.append("_");
                                        lastCharThatWasShown = "_";
                                        continue;
                                    }
                                }
                                lastCharThatWasShown = currentChar;
                            }
                        }
                    }
                    // Clues with saved letter hints are redrawn by showHint with both=true, which
                    // rebuilds the text without saving the status again or blinking.
                    if (word.status == Consts.StatusHintVowels || word.status == Consts.StatusHintLastLetter || word.status == Consts.StatusHintVowelsAndLastLetter) {  // vowels / last letters / both revealed
                        if (word.status == Consts.StatusHintVowelsAndLastLetter) {
                            showHint(textView, word, true, true, true);
                        } else {
                            showHint(textView, word, word.status == Consts.StatusHintVowels, word.status == Consts.StatusHintLastLetter, true);
                        }
                    } else {
                        textView.setText(builder.toString());
                    }
                }
                textView.setTextColor(fontColor);
                // measure(0, 0) asks for the natural, unconstrained size, which gives the width of
                // the widest clue.
                textView.measure(0, 0);
                wordWidth = textView.getMeasuredWidth();
                if (wordWidth > longestWordWidth) {
                    longestWordWidth = wordWidth;
                }
            }

            // The column is resized when the widest clue is wider than the title, or the title is
            // wider by less than the padding. It becomes widest clue + padding, and the total
            // becomes total minus (old width + padding) plus the new width.
            if (longestWordWidth > categoryWidth || (categoryWidth > longestWordWidth && categoryWidth - longestWordWidth < padding)) {
                widthTotal = (int) (mCatWidthTotal - (categoryWidth + padding));
                categoryWidth = (int) (longestWordWidth + padding);
                mCatWidthTotal = widthTotal + categoryWidth;
                // At 95% of the display width or more, the total is capped at exactly the display
                // width.
                if (mCatWidthTotal >= mDisplayWidth * 0.95f) {
                    int diff = mCatWidthTotal - mDisplayWidth;
                    mCatWidthTotal = mCatWidthTotal - diff;
                }
                params = (LinearLayout.LayoutParams) categoryLL.getLayoutParams();
                params.width = categoryWidth;
                // Only the very first column gets the left margin, and the total takes that margin
                // again here.
                if (categoryCounter == 0) {
                    params.setMargins(margin, 0, 0, 0);
                    mCatWidthTotal += margin;
                }
                categoryLL.setLayoutParams(params);
            }
            // Once the total reaches 90% of the display width, this column is taken off the
            // current page and starts a new page; on a 1080 px display the threshold is 972 px.
            if (mCatWidthTotal >= mDisplayWidth * 0.9f) {
                pageLinearLayout.removeViewAt(pageLinearLayout.getChildCount() - 1);
                pageLinearLayout = startNewPage(categoryLL, categoryWidth, categoryCounter, margin, pageNumber);
                pageNumber++;
            }
            categoryCounter++;
        }
        // After the last column, a page that is not full is padded with a filler column to the
        // display width; otherwise the last column is moved to a page of its own.
        if (mCatWidthTotal < mDisplayWidth) {
            // fill the rest of the last page
            addLastCatPageFiller(pageLinearLayout);
        } else {
            pageLinearLayout.removeViewAt(pageLinearLayout.getChildCount() - 1);
            LinearLayout lastPageLayout = startNewPage(categoryLL, categoryWidth, categoryCounter, margin, pageNumber);
            addLastCatPageFiller(lastPageLayout);
        }
        params = (LinearLayout.LayoutParams) mCluesFrame.getLayoutParams();
        // The frame is as wide as all pages side by side, so paging only changes its x position.
        params.width = mDisplayWidth * pageNumber;
        mCluesFrame.setLayoutParams(params);
        setCluesPager();
        buildPageIndicator(pageNumber);

        setPageIndicator(mPage);
    }

    /**
     * Appends an empty vertical column as wide as display width minus mCatWidthTotal, so the
     * columns on this page add up to one screen width.
     */
    private void addLastCatPageFiller(LinearLayout ll) {
        TextView dumTV;
        LinearLayout linLayout = new LinearLayout(this);
        ll.addView(linLayout);

        linLayout.setOrientation(LinearLayout.VERTICAL);

        int lastCatWidth = mDisplayWidth - mCatWidthTotal;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linLayout.getLayoutParams();
        params.width = lastCatWidth;
        linLayout.setLayoutParams(params);
        dumTV = new TextView(this);
        linLayout.addView(dumTV);
        dumTV.setText("");
    }

    /**
     * Takes the moved column's width back out of the total and gives the freed space to the
     * previous column, so categoryCounter must be at least 1. Then it starts a page offset by
     * display width × pageNumber, with the moved column first and the total restarting at margin +
     * its width. A null column only logs and returns null.
     */
    private LinearLayout startNewPage(LinearLayout categoryLL, int categoryWidth, int categoryCounter, int margin, int pageNumber) {
        // end the current page

        if (categoryLL == null) {
            App.log("categoryLinearLayout cannot be null");
            return null;
        }
        // On a 1080 px display with a 1000 px total that includes a 250 px moved column, the total
        // drops to 750 and the previous column grows by 330 px.
        mCatWidthTotal = mCatWidthTotal - categoryWidth;
        int lastCatWidth = mDisplayWidth - mCatWidthTotal;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) maCategoryLayouts.get(categoryCounter - 1).getLayoutParams();
        params.width += lastCatWidth;
        maCategoryLayouts.get((categoryCounter - 1)).setLayoutParams(params);

        // start a new page
        mCatWidthTotal = margin + categoryWidth;
        LinearLayout pageLL = new LinearLayout(this);
        mCluesFrame.addView(pageLL);
        pageLL.setOrientation(LinearLayout.HORIZONTAL);

        pageLL.addView(categoryLL);
        params = (LinearLayout.LayoutParams) categoryLL.getLayoutParams();
        params.width = categoryWidth;
        params.setMargins(margin, 0, 0, 0);
        categoryLL.setLayoutParams(params);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) pageLL.getLayoutParams();
        params2.setMargins(mDisplayWidth * pageNumber, 0, 0, 0);
        pageLL.setLayoutParams(params2);
        return pageLL;
    }

    /**
     * On the tutorial puzzle only, puts the categories in the order 4, 0, 3, 2, 1 in place, so
     * that puzzle needs at least five categories; the tutorial steps rely on the resulting clue
     * order.
     */
    private void reorderCategoriesForTutorial() {
        if (mIsTutorialPuzzle) {
            mTutorialCatList = new ArrayList<MWCategory>();
            mTutorialCatList.add(mPuzzle.Categories.get(4));
            mTutorialCatList.add(mPuzzle.Categories.get(0));
            mTutorialCatList.add(mPuzzle.Categories.get(3));
            mTutorialCatList.add(mPuzzle.Categories.get(2));
            mTutorialCatList.add(mPuzzle.Categories.get(1));

            mPuzzle.Categories.clear();

            for (MWCategory item : mTutorialCatList) {
                mPuzzle.Categories.add(item);
            }
        }
    }

    private void buildPageIndicator(int totalPages) {
        // Draws one "." per page; every dot after the first starts at half opacity, and
        // setPageIndicator lights the current one.
        int color = getResources().getColor(R.color.colorFontClues);
        maPageIndicators = new ArrayList<TextView>();
        mlayoutPageIndicator.removeAllViews();

        float fontSize = 100 * mScalePercent;

        for (int i = 0; i < totalPages; i++) {
            TextView tv = new TextView(this);
            mlayoutPageIndicator.addView(tv);
            tv.setGravity(Gravity.TOP);
            tv.setText(".");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            tv.setTypeface(App.blueOxTypefaceBold);
            tv.setTextColor(color);
            if (i > 0) {
                tv.setAlpha(mPageIndicatorAlpha);
            }
            maPageIndicators.add(tv);
        }
    }

    private void buildHexes(int cols, int rows){
        // Every hex starts dark green; loadHexes and the scroll view change their state later.
        int color = getResources().getColor(R.color.colorMwDarkGreen);
        getResources().getColor(R.color.colorMwBrown);

        int horizSpacing = (int) (3f * mScalePercent);
        int vertSpacing = (int) (3f * mScalePercent);

        // The division is between ints, so the fraction is lost: 1080 / 7 gives 154.
        float baseColumnWidth = mDisplayWidth / cols;  // 7 wide on size 1; 10 wide on size 2

        // The width is enlarged so columns that overlap by a quarter of a width still span the
        // row: base + (spacing + base) / 4 × (cols - 1) / cols. With 1080 px, 7 columns and
        // spacing 3: 154 + 39.25 × 6 / 7 ≈ 187.6 px, and the height is √3/2 of that ≈ 162.5 px,
        // the height-to-width ratio of a flat-topped hexagon.
        mBtnWidth = baseColumnWidth + ((horizSpacing + baseColumnWidth) / 4f) * (cols - 1) / cols;
        mBtnHeight = (float) Math.sqrt(3.0) / 2f * mBtnWidth;
        int gridWidth = (int) (mBtnWidth) * cols;

        // Neighbouring columns overlap by a quarter of the width (46 px in the example), so the
        // column step is width + spacing - overlap ≈ 144.6 px.
        int overlap = (int) (mBtnWidth / 4.0f);

        // onStart builds the grid on every start, so the previous grid's views are removed before
        // the same frame is fetched again.
        if (mGridHexes != null) {
            mGridHexes.removeAllViews();
            mGridHexes = null;
        }

        mGridHexes = (FrameLayout) findViewById(R.id.gridHexes);

        int topPadding = (int) (5 * mScalePercent);
        int xOffset = (mDisplayWidth - gridWidth) / 2;
        int leftPadding = (int) (15 * mScalePercent);
        int rightPadding = 0;
        int btmPadding = (int) (10 * mScalePercent);
        mGridHexes.setPadding(leftPadding, topPadding, rightPadding, btmPadding);

        mAllHexButtons = null;
        maHexButtons = null;

        mAllHexButtons = new LinkedHashMap<Integer, HexButton>();
        maHexButtons = new HexButton[cols][rows];

        int gridPosition = 0;
        ArrayList<Point> neighborList;
        HexButton tempHexButton;

        // The loop runs column by column, so gridPosition = col × rows + row: in the 7×15 layout,
        // column 2, row 3 gets 33.
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {

                neighborList = new ArrayList<Point>();

                tempHexButton = new HexButton(this, mBtnWidth, mBtnHeight, color, mScalePercent);
                mGridHexes.addView(tempHexButton, gridPosition);
                tempHexButton.addLetterTextView();
                // Every hex starts as a spacer; loadHexes clears that flag on each hex that
                // carries a letter.
                tempHexButton.setIsSpacer(true);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tempHexButton.getLayoutParams();

                params.width = (int) mBtnWidth;
                params.height = (int) mBtnHeight;
                int xVal = horizSpacing;
                int yVal = 0;
                // Even columns are top-aligned and column 0 sits at x = spacing; odd columns are
                // pushed down by half a hex height plus half the spacing so the columns interlock.
                // In the example, column 1 lands at x 147, y 82 and column 2 at x 292.
                if (col % 2 == 0) {  // even numbered columns
                    if (col > 1) {  // not the first full column
                        xVal = (int) (col * (mBtnWidth + horizSpacing - overlap)) + horizSpacing;
                    }
                    yVal = (int) ((mBtnHeight + vertSpacing) * row);

                } else  { // odd numbered columns
                    xVal = (int) (col * (mBtnWidth + horizSpacing - overlap) + horizSpacing);
                    yVal = (int) (mBtnHeight * 0.5) + vertSpacing / 2;  // top half height buttons

                    if (row > 0) {
                        yVal += (int) ((mBtnHeight + vertSpacing) * row);
                    }
                }

                params.setMargins(xVal, yVal, 0, 0);
                tempHexButton.setLayoutParams(params);

                Point point = new Point();
                point.y = row;
                point.x = col;
                tempHexButton.setGridPos(xVal, yVal, point);

                tempHexButton.setTag(gridPosition);

                mAllHexButtons.put(gridPosition, tempHexButton);
                maHexButtons[point.x][point.y] = tempHexButton;

                gridPosition++;
            }
        }
        // Hands both indexes and the row count to the scroll view, then sizes the grid frame to
        // the finished grid.
        mHexScrollView.setAllHexButtonsArray(mAllHexButtons, maHexButtons, mBtnRows);

        adjustScrollView();
    }

    /**
     * Measures the grid at its natural size and sets the grid frame to that height, so the scroll
     * view can reach every row; the puzzle background is stretched with FIT_XY to fill the frame.
     */
    private void adjustScrollView() {
        int heightOfHexGrid;

        mGridHexes.measure(0, 0);
        heightOfHexGrid = mGridHexes.getMeasuredHeight();
        mGridHexes.getMeasuredWidth();

        mHexScrollView.measure(0, 0);
        mHexScrollView.getMeasuredHeight();

        FrameLayout hexGridFrame = (FrameLayout) findViewById(R.id.hexGridFrame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hexGridFrame.getLayoutParams();
        params.height = heightOfHexGrid;
        hexGridFrame.setLayoutParams(params);
        hexGridFrame.requestLayout();
        mImgPuzzleBack.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void loadHexes(){
        MWWord word;
        Iterator<MWWord> iterator2;

        // The scroll view's grid state is reset before letters are placed, so nothing from the
        // last load survives.
        mHexScrollView.resetGrid();
        iterator2 = mPuzzle.Words.values().iterator();

        while (iterator2.hasNext()) {
            word = iterator2.next();
            word.hexes = new ArrayList<HexButton>();
            // Each word's cell Points are turned into hex buttons in order; word.hexes is rebuilt
            // on every load because buildHexes may have made new buttons.
            for (Point point : word.cells) {
                HexButton tempHexButton = maHexButtons[point.x][point.y];
                word.hexes.add(tempHexButton);
                tempHexButton.getPoint();
            }

            HexButton hexForStartingLetter = maHexButtons[word.startingLetter.x][word.startingLetter.y];
            hexForStartingLetter.setIsFirstLetter(true);
            // The i-th character of cellText goes on the i-th cell, so cellText must not be longer
            // than the cell list. Found words are hidden again because the grid may be new.
            for (int i = 0; i < word.cellText.length(); i++) {
                HexButton hex = word.hexes.get(i);
                String letter = word.cellText.substring(i, i + 1);
                hex.setIsSpacer(false);
                hex.setLetter(letter);
                if (word.status == Consts.StatusFound) {
                    hex.hideHex();
                }
            }

        }

        mHexScrollView.scrollTo(0, 0);
    }

    /**
     * After delay ms on the shared handler, moves the view to absolute x and y over 200 ms, with
     * both axes in one AnimatorSet. Callers pass -mDisplayWidth × page to show a page, or the
     * start x to snap back.
     */
    public void animateCluesArea(final int xPos, final int yPos, final View touchView, int delay) {
        App.it.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animX = ObjectAnimator.ofFloat(touchView, "x", xPos);
                ObjectAnimator animY = ObjectAnimator.ofFloat(touchView, "y", yPos);
                animX.setDuration(200);
                animY.setDuration(200);
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(animX).with(animY);
                animSet.start();
            }
        }, delay);
    }

    private void setCluesPager() {
        // Brought to the front so the clue frame gets the touches ahead of other header views;
        // showTutorialStep removes this listener and calls this method again to restore it.
        mCluesFrame.bringToFront();
        mCluesFrame.setOnTouchListener(new View.OnTouchListener() {
            PointF DownPT = new PointF(); // Record Mouse Position When Pressed Down
            PointF StartPT = new PointF(); // Record View Position When Pressed Down
            float startX = 0;
            int halfScreenWidth = mDisplayWidth / 2;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameLayout view = (FrameLayout) v;
                float frameX;
                float minSwipeDistance = mScalePercent * 70;
                Boolean toLeft = false;

                boolean isPastHalf;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        DownPT.x = event.getX();
                        DownPT.y = event.getY();
                        StartPT = new PointF(v.getX(), v.getY());
                        startX = view.getX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // isPastHalf is taken from the frame's position before this move is
                        // applied.
                        isPastHalf = (int) Math.abs(v.getX()) >= halfScreenWidth;
                        PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
                        v.setX((int) (StartPT.x + mv.x));
                        StartPT = new PointF(v.getX(), v.getY());

                        // During the tutorial, dragging half a screen removes the finger and sets
                        // mShowLastTutorialStep, so the release counts as a forward swipe.
                        if (mCurrentTutorialStep > 0 && isPastHalf){
                            hideFinger(true);
                            mShowLastTutorialStep = true;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // distance from start decides a left or right swipe; animate to the matching page
                        frameX = view.getX();
                        // moveX is the absolute distance moved. A drag to the right means the
                        // previous page (toLeft false) unless the tutorial flag is set; a drag to
                        // the left means the next page.
                        float moveX = startX - frameX;
                        if (frameX > startX) {
                            moveX = frameX - startX;
                            toLeft = mShowLastTutorialStep;
                        } else {
                            toLeft = true;
                        }

                        int lastPage = maPageIndicators.size() - 1;

                        // The drag must exceed 70 units, about 76 px at scale 1.085. The next
                        // page's target is -width × (page + 1): from page 0 on a 1080 px display,
                        // x becomes -1080. At either end the frame snaps back to where the drag
                        // began.
                        if (moveX > minSwipeDistance) {
                            int TX = 0;
                            if (toLeft) {

                                if (mPage < lastPage) {
                                    TX = -mDisplayWidth * (mPage + 1);
                                    animateCluesArea(TX, 0, view, 0);
                                    mPage++;
                                    // In the tutorial, reaching a new page moves the tutorial on
                                    // and clears the swipe flag.
                                    if (mShowLastTutorialStep || mCurrentTutorialStep > 0) {
                                        hideFinger(true);
                                        showTutorialStep();
                                        mShowLastTutorialStep = false;
                                    }
                                } else {
                                    animateCluesArea((int) startX, 0, view, 0);
                                }
                            } else {    // to right
                                if (mPage > 0) {
                                    TX = -mDisplayWidth * (mPage - 1);
                                    animateCluesArea(TX, 0, view, 0);
                                    mPage--;
                                } else {
                                    animateCluesArea((int) startX, 0, view, 0);
                                }
                            }

                            setPageIndicator(mPage);
                        } else {  //  wasn't a swipe
                            animateCluesArea((int) startX, 0, view, 0);
                            if (mHintButton.getText().equals("Cancel")){
                                checkHintWordTapped(event.getX(), event.getY());
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void checkHintWordTapped(float touchX, float touchY) {
        App.log("checkHintWordTapped touch x = " + touchX + "; y =  " + touchY + "; mPage = " + mPage);
        float newX;
        float newY;

        // Event coordinates are relative to the clue frame; adding the frame's screen position
        // converts them to screen coordinates, like the clue boxes below.
        int[] loc = new int[2];
        mCluesFrame.getLocationOnScreen(loc);
        newX = touchX + loc[0];
        newY = touchY + loc[1];

        for (TextView wordTV : maWordTextViews) {

            Rect drawText = new Rect();
            wordTV.getDrawingRect(drawText);
            int[] location = new int[2];
            wordTV.getLocationOnScreen(location);
            int top = location[1];
            int bottom = top + drawText.bottom;
            // The hit box runs from the clue's screen top to top plus its drawing rect bottom, and
            // from its left padding edge across the first line's text width rounded up, so empty
            // column space right of a short clue does not count.
            int left = location[0] + wordTV.getPaddingLeft();

            Layout layout = wordTV.getLayout();
            float textWidth = 0;
            if (layout != null && layout.getLineCount() > 0) {
                textWidth = layout.getLineWidth(0);
            } else {
                textWidth = wordTV.getPaint().measureText(wordTV.getText().toString());
            }

            textWidth = (int) Math.ceil(textWidth);
            int right = (int) (left + textWidth);
            // Clues on other pages lie wholly left of 0 or right of the display and are skipped.
            if (right < 0 || left > mDisplayWidth) {
                continue;
            }

            if (newX > left && newX < right) {
                if (newY > top && newY < bottom) {
                    App.log("Tapped wordTV " + wordTV.getText() + "; isEnabled = " + wordTV.isEnabled());
                    // Found clues are disabled and ignore taps. A hit clue is dimmed for 100 ms;
                    // then on Easy, where the text is already shown, the solution is animated at
                    // once and a hint is charged, and on other difficulties the hint panel opens.
                    // The loop stops at the first clue containing the tap.
                    if (wordTV.isEnabled()) {
                        wordTV.setAlpha(0.5f);
                        App.it.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                wordTV.setAlpha(1.0f);
                                String tag = wordTV.getTag().toString();
                                String category = tag.split("~")[0];
                                int index = Integer.parseInt(tag.split("~")[1]);
                                MWWord word = mPuzzle.Words.get(index);

                                if (mDifficulty == Consts.DifficultyEasy) {
                                    selectHexesForHint(word);
                                    setPuzzleStatusInProgress();
                                    reduceFreeHints();
                                } else {
                                    setHintLayout(category, wordTV, word);
                                }
                            }
                        }, 100);
                    }
                    break;
                }
            }
        }
    }

    private void setPageIndicator(int page) {
        // Dims every dot and then lights the one for page; a page past the end lights the last
        // dot.
        for (TextView tv : maPageIndicators) {
            tv.setAlpha(mPageIndicatorAlpha);
        }
        if (page < maPageIndicators.size()) {
            maPageIndicators.get(page).setAlpha(1.0f);
        } else {
            maPageIndicators.get(maPageIndicators.size() - 1).setAlpha(1.0f);
        }
    }

    private void setClearButton() {
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored on a completed puzzle. After 100 ms of press feedback the selection is
                // cleared; during the tutorial this also moves the steps on, which is how the
                // finger on the clear button is removed.
                if (mDifficulty != Consts.StatusComplete) {   // not on a completed puzzle
                    App.it.mSoundManager.playTap();
                    mClearButton.setAlpha(0.7f);
                    App.it.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mClearButton.setAlpha(1.0f);
                            // clear hex selection
                            mHexScrollView.clearSelection(true);

                            if (mCurrentTutorialStep > 0) {
                                hideFinger(true);
                                showTutorialStep();
                            }
                        }
                    }, 100);
                }
            }
        });
    }

    private void setHintButton() {
        // The normal button is 150 × 80 units, 90 units right of the 75% mark. With 1080 px and
        // scale 1.085: left 907, available 1080 - 907 - 10 = 163, so the 162 px width is kept.
        int buttonWidth = (int) (150 * mScalePercent);
        int buttonHeight = (int) (80 * mScalePercent);
        int marginTop = (int) (370f * mScalePercent);
        int marginLeft = (int) ((mDisplayWidth * 0.75) + 90f * mScalePercent);

        int rightPaddingRef = 10;
        int rightPadding = (int) (rightPaddingRef * mScalePercent);

        int availableWidthForButton = mDisplayWidth - marginLeft - rightPadding;

        // The width is trimmed only when there is some space left and the button would not fit in
        // it.
        if (availableWidthForButton > 0 && buttonWidth > availableWidthForButton) {  // we have a conflict between gb hint & clear buttons
            buttonWidth = availableWidthForButton;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHintButton.getLayoutParams();

        params.width = buttonWidth;
        params.height = buttonHeight;
        params.setMargins(marginLeft, marginTop, 0, 0);
        mHintButton.setLayoutParams(params);
        mHintButton.setPadding(0, 0,0, 0);
        mHintButton.setText("Hint");

        // Replaces any Cancel click set by setCancelHintClick, so calling this method always
        // returns the button to its normal Hint behaviour.
        mHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                mHintButton.setAlpha(0.7f);
                App.it.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHintButton.setAlpha(1.0f);
                        // The remaining count defaults to the HINTS_FREE preference, which itself
                        // defaults to 15; on the tutorial puzzle the message shows -1.
                        int defaultAmount = App.prefs.getInt("HINTS_FREE", 15);
                        int hintsAvailable = (mPackID == 1 && mPuzzleID == 1) ? -1 : App.prefs.getInt("HINTS_REMAINING", defaultAmount);

                        boolean HintsOwned = App.prefs.getBoolean("HINTS_OWNED", false);
                        boolean PlayNboActive = App.prefs.getBoolean("PLAY_NBO_ACTIVE", false);
                        boolean PlayNboHintsOwned = App.prefs.getBoolean("PlayNBO_HintsOwned", false);
                        // Hint mode starts at once when hints are owned, or when the two PlayNbo
                        // flags are both true; otherwise the purchase popup opens with the
                        // free-hint message.
                        if (HintsOwned || (PlayNboHintsOwned && PlayNboActive)) {
                            handleHints();
                        } else {
                            String messageText = String.format("You have %d free hints remaining.", hintsAvailable);

                            Intent popup4 = new Intent(ScreenGameboard.this, PopupPurchaseHint.class);
                            popup4.putExtra("popupTitle", "Need a Hint?");
                            popup4.putExtra("popupMessage", messageText);
                            popup4.putExtra("messageHeight", 30);
                            startActivity(popup4);
                            ScreenGameboard.this.overridePendingTransition(0, 0);
                        }
                    }
                }, 100);
            }
        });
    }

    public void handleHints() {
        // Enters hint mode: the selection is cleared, back, reset and clear are hidden, and the
        // guess field turns into a prompt on a transparent background.
        mHexScrollView.clearSelection(true);
        mClearButtonFrame.setVisibility(View.INVISIBLE);
        mBackButton.setVisibility(View.INVISIBLE);
        mResetButton.setVisibility(View.INVISIBLE);
        mTxtGuess.setText("Tap an item above to get a hint.");
        mTxtGuess.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTxtGuess.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * mScalePercent);

        mHintButton.setText("Cancel");
        // The Cancel button is wider, 200 units from 10 units right of the 75% mark, over the
        // hidden clear button's place, and is trimmed the same way to fit.
        int width = (int) (200 * mScalePercent);
        int marginLeft = (int) ((mDisplayWidth * .75) + 10 * mScalePercent);
        int marginTop = (int) (370f * mScalePercent);
        int rightPaddingRef = 10;
        int rightPadding = (int) (rightPaddingRef * mScalePercent);

        int availableWidthForButton = mDisplayWidth - marginLeft - rightPadding;

        if (availableWidthForButton > 0 && width > availableWidthForButton) {  // we have a conflict between gb hint & clear buttons
            width = availableWidthForButton;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mHintButton.getLayoutParams();
        params.width = width;
        params.setMargins(marginLeft, marginTop, 0, 0);
        mHintButton.setLayoutParams(params);

        setCancelHintClick();
        // Found clues are dimmed to half and the grid is disabled, so only unsolved clues respond
        // while hint mode lasts.
        handleCluesForHints(false);
        mHexScrollView.enableHexGrid(false, true);
    }

    private void setCancelHintClick() {
        mHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                handleHintCancel();
            }
        });
    }

    private void handleHintCancel() {
        // Leaves hint mode: closes the hint panel, restores the controls and brightens the clues.
        // The null test matters because onPause can call this after goBackToPuzzleMenu cleared the
        // scroll view.
        resetHintLayout();
        resetControlsAfterHint();
        handleCluesForHints(true);
        if (mHexScrollView != null) {
            mHexScrollView.enableHexGrid(true, false);
        }
    }

    private void handleCluesForHints(boolean enable){
        // Changes opacity only on found clues: half in hint mode, full otherwise.
        for(TextView tv: maWordsFoundTextViews) {
            if (enable) {
                tv.setAlpha(1.0f);
            } else {
                tv.setAlpha(0.5f);
            }
        }
    }

    private void reduceFreeHints() {
        // Takes one from the stored count unless this is the tutorial puzzle, and never stores a
        // negative count: 1 stores 0, while 0 would give -1 and nothing is written.
        boolean coconutsPuzzle = (mPackID == 1 && mPuzzleID == 1);
        int defaultAmount = App.prefs.getInt("HINTS_FREE", 15);

        int reducedTotal = (App.prefs.getInt("HINTS_REMAINING", defaultAmount) - 1);
        if (!coconutsPuzzle) {
            if (reducedTotal > -1) {  // never store a negative count
                App.prefsEditor.putInt("HINTS_REMAINING", reducedTotal);
                App.prefsEditor.commit();
            }
        }
        App.log("reduceFreeHints remaining = " + reducedTotal + "; Free hints: " + defaultAmount + "; isCoconuts puzzle 1:" + coconutsPuzzle) ;
    }

    private void resetControlsAfterHint() {
        // Restores the normal controls and reinstalls the clue swipe listener and the normal Hint
        // click; a NullPointerException from views already torn down is caught and the rest is
        // skipped.
        try {
            mHexScrollView.clearSelection(true);

            mBackButton.setVisibility(View.VISIBLE);
            mResetButton.setVisibility(View.VISIBLE);
            mClearButtonFrame.setVisibility(View.VISIBLE);

            mTxtGuess.setText("");
            mTxtGuess.setBackgroundColor(getResources().getColor(R.color.colorMwOffWhite));
            mTxtGuess.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * mScalePercent);
            setCluesPager();

            mHexScrollView.enableHexGrid(true, false);
            setHintButton();
            mHintButton.setEnabled(true);
            setHintButtonBG(false);
            mClearButton.setEnabled(true);
            mClearButton.setAlpha(1.0f);

        } catch (NullPointerException ex) {
        }
    }

    private void resetControlsBeforeShowHint() {
        // Puts back the guess field and normal hint button before a solution animation, while the
        // hint and clear buttons stay disabled and back and reset stay hidden until
        // resetControlsAfterHint.
        try {
            mClearButtonFrame.setVisibility(View.VISIBLE);
            mTxtGuess.setText("");
            mTxtGuess.setBackgroundColor(getResources().getColor(R.color.colorMwOffWhite));
            mTxtGuess.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * mScalePercent);
            setHintButton();
        } catch (NullPointerException ex) {
        }
    }

    private void selectHexesForHint(MWWord word) {

        try {
            // Shows one word's solution: buttons are disabled and the grid is locked, the grid
            // scrolls to the word, and its hexes are selected one by one with a 250 ms pause each.
            mHintButton.setEnabled(false);
            setHintButtonBG(true);
            mClearButton.setEnabled(false);
            mClearButton.setAlpha(0.5f);
            mHexScrollView.scrollToWord(word.hexes);
            int selectTime = 250;
            int fadeOutTime = 1000;
            mHexScrollView.enableHexGrid(false, false);

            mLockHexGrid = true;
            resetControlsBeforeShowHint();
            mHexScrollView.selectHexesAnimated(word.hexes,  -1, selectTime, 0);

            // 250 ms per hex plus 1000 ms: a 6-hex word waits 2500 ms before the controls return
            // and mLockHexGrid is cleared; after the board is left, the restore is skipped.
            int totalTime = word.hexes.size() * selectTime + fadeOutTime;
            App.it.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleCluesForHints(true);
                    if (mHexScrollView != null) {
                        resetControlsAfterHint();
                        mLockHexGrid = false;
                    }
                }
            }, totalTime);

        } catch (Exception e) {
            App.log("gameboard selectHexesForHint method Exception: " + e.getMessage());
        }
    }

    public void setResetButton() {
        // After 100 ms of press feedback, opens the reset popup; onResume later acts on App's
        // resetPuzzle flag.
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.it.mSoundManager.playTap();
                mResetButton.setAlpha(0.7f);
                App.it.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mResetButton.setAlpha(1.0f);
                        Intent intent = new Intent(ScreenGameboard.this, PopupResetPuzzle.class);
                        startActivity(intent);
                        ScreenGameboard.this.overridePendingTransition(0, 0);
                    }
                }, 100);
            }
        });
    }

    public void resetPuzzle(){
        // Daily puzzles are downloaded again: a wait indicator is shown and the task starts 100 ms
        // later. Other puzzles are reset here: grid, saved status, category order and, on the
        // tutorial puzzle, the tutorial.
        if (mDailyPuzzle) {
            try {
                Utils.createWaitWrench(mMainView, mScalePercent);
                App.it.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new reLoadDailyPuzzle().execute("");
                    }

                }, 100);
            } catch (Exception ex) {
                App.log("gameboard resetPuzzle daily puzzle Exception: " + ex.getMessage());
            }
        } else {
            mHexScrollView.resetGrid();

            App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(Consts.StatusNotStarted, mPuzzleID, mPackID);
            mTutorialCatList = null;
            // Resetting the tutorial puzzle restarts the tutorial at step 1 and clears the saved
            // completion flag.
            if (mIsTutorialPuzzle) {
                mCurrentTutorialStep = 1;

                mTutorialComplete = false;
                App.prefsEditor.putBoolean("tutComplete", false);
                App.prefsEditor.commit();
            }
            loadAndResetPuzzle();
        }
    }

    /**
     * Downloads a daily puzzle again off the main thread; onPostExecute runs on the main thread
     * and reloads the board whatever the result.
     */
    private class reLoadDailyPuzzle extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String ... params) {
            String puzzleID = String.valueOf(mPuzzleID);
            String url = getResources().getString(R.string.dailyPuzzleURL) + puzzleID + "&source=" + App.it.mAppID + "&resetting=1";

            // IDs longer than 8 characters use the bonus URL with only the first 8 characters; all
            // others append the whole ID to the daily URL.
            if (puzzleID.length() > 8) {
                String dateID = puzzleID.substring(0, 8);
                url = getResources().getString(R.string.bonusDailyPuzzleURL) + dateID + "&source=" + App.it.mAppID + "&resetting=1";
            }

            return Utils.getDailyPuzzle(url, mPuzzleID);
        }

        @Override
        protected void onPostExecute(String success){
            // The wait indicator and the reset flag are cleared first; a result other than
            // "SUCCESS" also resets the saved status to not started before the reload.
            Utils.removeWaitWrench(mMainView);
            App.it.resetPuzzle = false;
            if (success.equalsIgnoreCase("SUCCESS")) {
                loadAndResetPuzzle();
            } else {
                App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(Consts.StatusNotStarted, mPuzzleID, mPackID);
                loadAndResetPuzzle();
            }
        }
    }

    public void setPuzzleStatusInProgress() {
        // Only a not-started puzzle is changed: the current difficulty is saved as its status and
        // copied into mPuzzle, so later calls do nothing and loadPuzzle can read the difficulty
        // back.
        if (mPuzzle.getStatus() == Consts.StatusNotStarted) {
            int statusToSave = Consts.StatusNotStarted;
            if (mDifficulty == Consts.DifficultyEasy) {
                statusToSave = Consts.DifficultyEasy;
            } else if (mDifficulty == Consts.DifficultyNormal) {
                statusToSave = Consts.DifficultyNormal;
            } else if (mDifficulty == Consts.DifficultyHard) {
                statusToSave = Consts.DifficultyHard;
            }
            App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(statusToSave, mPuzzleID, mPackID);
            mPuzzle.setStatus(mDifficulty);
        }
    }

    public boolean checkWord(String wordText, LinkedHashMap<Integer, HexButton> allSelectedHex) {
        Boolean correct = false;

        // While a solution hint is animating, every guess returns false.
        if (!mLockHexGrid) {
            try {
                Iterator<TextView> iterator = maWordTextViews.iterator();
                while (iterator.hasNext()) {
                    final TextView wordTV = iterator.next();
                    String[] tagParts = wordTV.getTag().toString().split("~");
                    int index = Integer.parseInt(tagParts[1]);
                    moLastWord = mPuzzle.Words.get(index);

                    // The first unsolved clue whose cell text matches the guess, ignoring case,
                    // decides the result. The loop stops there whether or not the selected hexes
                    // match, so clues with the same text are found one at a time.
                    if (moLastWord.cellText.equalsIgnoreCase(wordText) && !moLastWord.Found) {
                        correct = isSelectionCorrect(allSelectedHex);
                        if (correct) {
                            // The word is recorded and saved as found at once; the clue text
                            // changes 500 ms later. foundText is read before the delay because
                            // moLastWord can move on to another word by then.
                            maWordsFoundTextViews.add(wordTV);
                            App.it.mDatabaseFunctions.setWordStatus(Consts.StatusFound, mPuzzleID, mPackID, index);
                            moLastWord.Found = true;
                            scrollToWordInCluesArea(wordTV);
                            App.it.mSoundManager.playMatchFound();
                            // Taken now: a guess checked within the delay moves moLastWord on.
                            final String foundText = moLastWord.wordText;
                            App.it.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDifficulty == Consts.DifficultyEasy) {
                                        wordTV.setPaintFlags(wordTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   // strikethrough
                                    }

                                    wordTV.setText(foundText);
                                    wordTV.setEnabled(false);

                                    // In the tutorial, each found word moves the steps on once the
                                    // clue has been updated.
                                    if (mCurrentTutorialStep > 0) {
                                        showTutorialStep();
                                    }
                                }
                            }, 500);
                        }
                        break;
                    }
                }

                // Checked after every guess. When all clues are found, completion is saved and
                // back and reset are disabled until showWellDone enables them; after 1500 ms the
                // sound, the rate-us check, the popup and the extra messages follow.
                if (maWordsFoundTextViews.size() == maWordTextViews.size()) {
                    App.it.mDatabaseFunctions.SetPuzzleStatusForPuzzleIdWithPackId(Consts.StatusComplete, mPuzzleID, mPackID);
                    mBackButton.setEnabled(false);
                    mResetButton.setEnabled(false);
                    App.it.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            App.it.mSoundManager.playLevelComplete();
                            boolean showRateUs = handleRateUs();
                            showWellDone(true, showRateUs);
                            handleExtraMessages();
                        }
                    }, 1500);
                }
            } catch (NullPointerException ex) {
                App.log("gameboard checkWord method Exception: " + ex.getMessage());
            }
        }
        return correct;
    }

    private void scrollToWordInCluesArea(TextView wordTV) {
        // Turns the clue's window x into a position across all pages: x + mPage × width. Pages 0
        // to 4 are tried in turn, so a clue further right leaves the page as it is.
        int[]loc = {0,0};
        wordTV.getLocationInWindow(loc);

        boolean leftShift = false;
        int pageX = (loc[0] + (mPage * mDisplayWidth));

        for (int i = 1; i < 6; i++) {
            // On page 0 of a 1080 px display, a clue at window x 1500 is below 2160, so the page
            // becomes 1 and the strip slides to -1080.
            if (pageX < (i * mDisplayWidth)) {
                if (mPage != i-1) {
                    leftShift = true;
                }
                mPage = i - 1;
                break;
            }
        }

        if (leftShift) {
            int TX = -mDisplayWidth * (mPage);
            animateCluesArea(TX, 0, mCluesFrame, 0);
            setPageIndicator(mPage);
        }
    }

    private Boolean isSelectionCorrect(LinkedHashMap<Integer, HexButton> allSelectedHex) {
        // Every hex of moLastWord must be among the selected hexes, compared by tag; extra
        // selected hexes are not checked. The first missing hex opens the mismatch popup and
        // returns false, and a word with no hexes returns false with no popup.
        Boolean allFound = false;

        for (HexButton oHex: moLastWord.hexes){
            allFound = false;
            for (HexButton oSelectedHex: allSelectedHex.values()){
                if (oHex.getTag() == oSelectedHex.getTag()){
                    allFound = true;
                    break;
                }
            }
            if (!allFound){

                // Set before the popup opens so the onPause that follows keeps the selection.
                mShowingMonkeyWrenchPopup = true;

                Intent popup = new Intent(this, PopupMonkeyWrench.class);
                startActivity(popup);
                this.overridePendingTransition(0, 0);

                return allFound; // exit
            }
        }
        return allFound;
    }

    /**
     * After the popup: scrolls to the word, blocks input, clears after 500 ms, animates the
     * correct path 500 ms later, then enables the grid once every hex has been drawn. A step that
     * comes after the board was left (goBackToPuzzleMenu clears mHexScrollView) does nothing.
     */
    public void runMonkeyWrench() {
        // Clearing the flag lets onPause clear the selection again from now on.
        mShowingMonkeyWrenchPopup = false;
        try {
            mHexScrollView.scrollToWord(moLastWord.hexes);
            mHexScrollView.enableHexGrid(false, false);
            App.it.mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mHexScrollView == null) return;
                    mHexScrollView.clearSelection(false);
                    App.it.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mHexScrollView == null) return;
                            mHexScrollView.selectHexesAnimated(moLastWord.hexes,  -1, 300, 1000);
                            // 300 ms per hex plus 1000 ms: a 5-hex word keeps the grid disabled
                            // for 2500 ms after the animation starts.
                            int totalTime = moLastWord.hexes.size() * 300 + 1000;
                            App.it.mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    if (mHexScrollView == null) return;
                                    mHexScrollView.enableHexGrid(true, false);
                                }
                            }, totalTime);
                        }
                    }, 500);
                }
            }, 500);

        } catch (NullPointerException e) {
        }
    }

    private void showDifficultyPopup(){
        Intent popup = new Intent(this, PopupDifficulty.class);
        startActivity(popup);
        this.overridePendingTransition(0, 0);
    }

    public void goBackToPuzzleMenu(boolean puzzleComplete){
        App.log("GB goBackToPuzzleMenu.");

        Intent i;

        // The screen to return to depends on App's mPuzzleSenderScreen: the daily menu (told
        // whether the puzzle was just completed), the last-30-days menu, the day screen, or the
        // puzzle list otherwise.
        i = new Intent(this, ScreenPuzzle.class);
        if (mDailyPuzzle) {
            if (App.it.mPuzzleSenderScreen.equals("ScreenDailyPuzzleMenu")) {
                i = new Intent(this, ScreenDailyPuzzleMenu.class);

                i.putExtra("justCompleted", puzzleComplete);
            } else if (App.it.mPuzzleSenderScreen.equals("ScreenLast30DaysMenu")){
                i = new Intent(this, ScreenLast30DaysMenu.class);
            }
        } else {
            if (App.it.mPuzzleSenderScreen.equals("ScreenDailyPuzzleDay")) {
                // The first six characters of currentPuzzleNumber are read as year and month and
                // passed as "YYYY,MM".
                String yearMonthString = App.it.currentPuzzleNumber.substring(0, 6);
                String yearString = yearMonthString.substring(0, 4);
                String monthString =  yearMonthString.substring(4);
                String dateReceivedString =  yearString + "," + monthString;
                i = new Intent(this, ScreenDailyPuzzleDay.class);
                i.putExtra("yearMonth", dateReceivedString);
            }
        }

        startActivity(i);
        // The grid and scroll view are emptied and set to null after starting the next screen;
        // posted callbacks test mHexScrollView for null and stop, and the scroll view's reference
        // to this screen is cleared.
        if (mGridHexes != null) {
            mGridHexes.removeAllViews();
            mGridHexes = null;
        }
        if (mHexScrollView != null) {
            mHexScrollView.setGameBoardRef(null, 0);
            mHexScrollView.removeAllViews();
            mHexScrollView = null;
        }
        if (mMainView != null) {
            mMainView.removeAllViews();
        }
        finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // The system back action runs first, then the same exit as the back button, with its
        // sound.
        super.onBackPressed();
        App.it.mSoundManager.playTap();
        goBackToPuzzleMenu(false);
    }

    private void setHintLayout(String categoryText, TextView wordTV, final MWWord oWord) {
        final int MARGIN = 10;
        final int VOWEL_BUTTON = 0;
        final int LAST_BUTTON = 1;
        final int SOLUTION_BUTTON = 2;

        // The clue strip and page dots are hidden while the hint panel takes their place, 90 units
        // from the top, showing the category title and the clue as it is now shown.
        mCluesView.setVisibility(View.INVISIBLE);
        mlayoutPageIndicator.setVisibility(View.INVISIBLE);
        mHintFrame = (FrameLayout) findViewById(R.id.gbHintFrame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHintFrame.getLayoutParams();
        int top = (int) (90f * mScalePercent);
        params.setMargins(0, top, 0, 0);
        mHintFrame.setLayoutParams(params);
        mHintFrame.setVisibility(View.VISIBLE);

        TextView categoryTV = (TextView) findViewById(R.id.gbHintCategory);
        LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams)categoryTV.getLayoutParams();
        categoryTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (50) * mScalePercent);
        categoryTV.setTextColor(getResources().getColor(R.color.colorMwOffWhite));
        categoryTV.setTypeface(App.typefaceHarmoniaBold);
        categoryTV.setText(categoryText);

        TextView tv2 = (TextView) findViewById(R.id.gbHintWord);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40) * mScalePercent);
        tv2.setTextColor(getResources().getColor(R.color.colorMwOffWhite));
        tv2.setTypeface(App.typefaceHarmoniaReg);
        tv2.setText(wordTV.getText().toString());

        LinearLayout llButtonLayout = (LinearLayout) findViewById(R.id.gbHintButtonLayout);
        llButtonLayout.setBaselineAligned(false);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)llButtonLayout.getLayoutParams();
        params1.setMargins(0, (int)(10 * mScalePercent), 0, 0);
        llButtonLayout.setLayoutParams(params1);

        final int buttonHeight = (int) (130 * mScalePercent);
        final int buttonFontSize = (int) (33 * mScalePercent);
        final int buttonMargin = (int) (MARGIN * mScalePercent);
        final int buttonPadding = (int) (12 * mScalePercent);
        // Each of the three buttons is a third of the width minus three margins: on 1080 px at
        // scale 1.085 that is 360 - 30 = 330 px, 130 units tall.
        final int buttonWidth = (mDisplayWidth / 3) - (buttonMargin * 3);

        final int[] idArray = {R.id.gbHintVowelsButton, R.id.gbHintLastLettersButton, R.id.gbHintSolutionButton};
        for (int i = 0; i < idArray.length; i++) {

            Button btn = (Button) findViewById(idArray[i]);
            // Tags are 0, 1 and 2 by resource ID, and the click handler reads the choice back from
            // the tag.
            final int current = Integer.parseInt(idArray[i] == R.id.gbHintVowelsButton ? "0" : idArray[i] == R.id.gbHintLastLettersButton ? "1" : "2");
            btn.setTag(current);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params2.width = buttonWidth;
            params2.height = buttonHeight;
            if (i == 0) {
                params2.setMargins(buttonMargin, 0, 0, 0);
            } else {
                params2.setMargins(buttonMargin, 0, 0, 0);
            }
            btn.setLayoutParams(params2);
            btn.setMinHeight(0);
            btn.setMinimumHeight(0);
            btn.setPadding(buttonPadding, 0, buttonPadding, 0);

            btn.setMaxLines(2);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
            btn.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleText));
            GradientDrawable gdd = new GradientDrawable();
            gdd.setColor(getResources().getColor(R.color.colorButtonPackPuzzleBack));
            gdd.setCornerRadius((int)(15 * mScalePercent));
            gdd.setStroke((int)(7 * mScalePercent), getResources().getColor(R.color.colorButtonPackPuzzleOutline));
            btn.setBackground(gdd);
            btn.setEnabled(true);

            // A hint already revealed for this word shows its button disabled in dimmed colours;
            // the solution button is always enabled.
            if ((oWord.HintVowelsShown && current == VOWEL_BUTTON) || (oWord.HintLastLetterShown && current == LAST_BUTTON)) {
                btn.setEnabled(false);

                btn.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
                GradientDrawable gdd2 = new GradientDrawable();
                gdd2.setColor(getResources().getColor(R.color.colorButtonPackPuzzleBackDisabled));
                gdd2.setCornerRadius((int)(15 * mScalePercent));
                gdd2.setStroke((int)(7 * mScalePercent), getResources().getColor(R.color.colorButtonPackPuzzleOutlineDisabled));

                btn.setBackground(gdd2);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.it.mSoundManager.playTap();
                    final Button hintButton = (Button) v;

                    final int current = Integer.parseInt(hintButton.getTag().toString());
                    hintButton.setAlpha(0.7f);
                    App.it.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hintButton.setAlpha(1.0f);
                            // Every choice closes the panel, marks the puzzle started and charges
                            // one hint. A letter hint keeps the other letter hint if it was
                            // already revealed, and the solution animates the hexes.
                            resetHintLayout();
                            setPuzzleStatusInProgress();

                            if (current == VOWEL_BUTTON) {
                                showHint(wordTV, oWord, true, (oWord.HintLastLetterShown), false);
                                resetControlsAfterHint();

                            } else if (current == LAST_BUTTON) {    // last letter
                                showHint(wordTV, oWord, (oWord.HintVowelsShown), true, false);
                                resetControlsAfterHint();

                            } else if (current == SOLUTION_BUTTON) {    // whole word
                                selectHexesForHint(oWord);
                            }
                            reduceFreeHints();
                        }
                    }, 100);
                }
            });
        }
    }

    private void resetHintLayout(){
        mCluesView.setVisibility(View.VISIBLE);
        mlayoutPageIndicator.setVisibility(View.VISIBLE);
        if (mHintFrame != null) {
            mHintFrame.setVisibility(View.INVISIBLE);
        }
    }

    private void stripLastSpace(StringBuilder builderString, String lastCharacter) {
        // Deletes the final character only when the last thing appended was the single space that
        // follows an underscore; any other last string leaves the builder as it is.
        String tempString;
        if (lastCharacter.equalsIgnoreCase(" ")) {
            tempString = builderString.substring(0, builderString.length() - 1);
            builderString.delete(0, builderString.length());
            builderString.append(tempString);
        }
    }

    private void showHint(TextView wordTV, MWWord word, boolean vowels, boolean lastLetter, boolean both) {
        // Redraws the clue with the chosen letters revealed; on Normal the masking is the same as
        // in buildCategories.
        String fullText = word.wordText;
        String currentChar = "";
        String lastCharThatWasShown = "";
        StringBuilder builder = new StringBuilder();
        // Both flags only ever become true, so later calls keep earlier hints.
        word.HintVowelsShown = word.HintVowelsShown || vowels;
        word.HintLastLetterShown = word.HintLastLetterShown || lastLetter;

        // both=true is used when redrawing from a saved status: nothing is saved and the clue does
        // not blink.
        if (!both) {
            if (vowels && lastLetter) {
                App.it.mDatabaseFunctions.setWordStatus(Consts.StatusHintVowelsAndLastLetter, mPuzzleID, mPackID, word.wordId);
            } else if (vowels) {
                App.it.mDatabaseFunctions.setWordStatus(Consts.StatusHintVowels, mPuzzleID, mPackID, word.wordId);
            } else if (lastLetter) {
                App.it.mDatabaseFunctions.setWordStatus(Consts.StatusHintLastLetter, mPuzzleID, mPackID, word.wordId);
            }
        }

        for (int i = 0; i < fullText.length(); i++) {
            currentChar = fullText.substring(i, i + 1);
            // Only ",", "." and "'" count as punctuation here, and they are always shown.
            Boolean isPunct = (",.'".indexOf(currentChar) > -1);

            String nextChar = "";
            if (i < fullText.length() - 1) {
                nextChar = fullText.substring(i + 1, i + 2);
            }
            int punctIndex = ",.'".indexOf(nextChar);
            int punctLength = nextChar.length();
            Boolean nextCharIsPunct = ((punctLength > 0) && (punctIndex > -1));
            if (lastCharThatWasShown.equalsIgnoreCase("_")) {
                builder.append(" ");
                lastCharThatWasShown = " ";
            }
            if (currentChar.equalsIgnoreCase(" ")) {
                builder.append("  ");
                lastCharThatWasShown = "  ";  // two spaces

            } else {
                // A letter counts as last when it is followed by a space, by one of those
                // punctuation marks, or by the end of the text. On Hard, "BANANA" with only the
                // last letter gives "_ _ _ _ _A".
                if (lastLetter && (nextChar.equalsIgnoreCase(" ") || nextCharIsPunct || i == fullText.length() - 1)) {
                    stripLastSpace(builder, lastCharThatWasShown);
                    builder.append(currentChar);
                } else if (isPunct) {
                    stripLastSpace(builder, lastCharThatWasShown);
                    builder.append(currentChar);

                } else if (mDifficulty == Consts.DifficultyNormal && (i == 0 || lastCharThatWasShown.equalsIgnoreCase("  "))) {
                    stripLastSpace(builder, lastCharThatWasShown);
                    builder.append(currentChar);
                } else {
                    // Only uppercase A, E, I, O and U are vowels: "BANANA" on Normal with vowels
                    // becomes "BA_A_A".
                    int vowelIndex = "AEIOU".indexOf(currentChar);
                    Boolean isVowel = vowelIndex > -1;

                    if (isVowel && vowels){
                        stripLastSpace(builder, lastCharThatWasShown);
                        builder.append(currentChar);
                    } else {
                        builder.append("_");
                        lastCharThatWasShown = "_";
                        continue;
                    }
                }

                lastCharThatWasShown = currentChar;
            }
        }

        wordTV.setText(builder.toString());

        if (!both) {
            makeWordBlink(wordTV, 3);
        }
        handleCluesForHints(true);
    }

    private void makeWordBlink(final TextView wordTV, final int counter) {
        // Each round hides the view for 500 ms and shows it for 500 ms, so a count of 3 blinks for
        // 3 seconds and 0 stops.
        if (counter == 0) return;

        try {
            wordTV.setVisibility(View.INVISIBLE);
            App.it.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wordTV.setVisibility(View.VISIBLE);
                    App.it.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            makeWordBlink(wordTV, counter - 1);
                        }
                    }, 500);
                }
            }, 500);
        } catch (NullPointerException ex) {
        }
    }

    private void showWellDone(boolean puzzleSolved, boolean showRateUs) {
        App.log("GB", "showWellDone");
        App.log("GB", "App.it.mWellDoneShown=" + App.it.mWellDoneShown);
        // App's mWellDoneShown flag stops a second popup. Back and reset are enabled again here
        // after checkWord disabled them, and the hint button is hidden.
        if (!App.it.mWellDoneShown) {

            mHintButton.setVisibility(View.INVISIBLE);
            mBackButton.setEnabled(true);
            mResetButton.setEnabled(true);

            Intent intent = new Intent(this, PopupWellDone.class);

            intent.putExtra("packID", mPackID);
            intent.putExtra("puzzleID", mPuzzleID);
            intent.putExtra("justCompleted", puzzleSolved);
            intent.putExtra("showRateUs", showRateUs);
            intent.putExtra("dailyPuzzle", mDailyPuzzle);
            intent.putExtra("difficulty", Utils.getDifficultyAsString(mDifficulty));

            startActivity(intent);
            this.overridePendingTransition(0, 0);
        }
    }

    private boolean handleRateUs(){
        // Counts solves since the prompt was last offered: 0 and 1 are incremented, and at 2 or
        // more the prompt is offered and the count reset to 0, so it appears on every third solve
        // while "ShowRateUs" is true.
        boolean showRateUs = false;
        boolean allowedToShowRateUs = App.prefs.getBoolean("ShowRateUs", true);
        int puzzlesSolved = App.prefs.getInt("puzzlesSolvedSinceLastDisplayedRateUs", 0);

        if(allowedToShowRateUs && puzzlesSolved >= 2){
            showRateUs = true;
            App.prefsEditor.putInt("puzzlesSolvedSinceLastDisplayedRateUs", 0);
        }else{
            App.prefsEditor.putInt("puzzlesSolvedSinceLastDisplayedRateUs", puzzlesSolved + 1);
        }
        App.prefsEditor.commit();

        return showRateUs;
    }

    private void handleTutorial(){
        // Steps run only on an unfinished tutorial puzzle with a positive step number.
        if (mIsTutorialPuzzle && !mTutorialComplete) {
            if (mCurrentTutorialStep > 0) {
                showTutorialStep();
            }
        }
    }

    /**
     * Each call runs the current step and moves to the next one. Steps 1 and 2 show messages; 3
     * and 5 light a clue and its hexes; 7 makes a wrong selection to clear; 9 demonstrates the
     * swipe; 11 finishes. Even steps from 4 to 10 show messages after a delay. Calls come from
     * onResume, the clear button, found words and clue swipes, and any exception leaves the board.
     */
    private void showTutorialStep() {
        try {
            if (!isFinishing()) {
                Intent popup;
                // hideFinger(false) keeps the finger while the step is 8 or 10, where it points at
                // the clear button or the swipe area and is removed only by those actions.
                hideFinger(false);
                mCluesFrame.setOnTouchListener(null);
                mResetButton.setEnabled(false);
                mHintButton.setEnabled(false);
                setHintButtonBG(true);
                mClearButton.setEnabled(false);
                mClearButton.setAlpha(0.5f);
                if (mCurrentTutorialStep == 1) {
                    mCurrentTutorialStep = 2;                         // 2
                    popup = new Intent(this, PopupGeneric.class);
                    popup.putExtra("popupTitle", "");
                    popup.putExtra("popupMessage", "Monkey Wrench is all about finding words. \n\nTo make it even more fun, we’ll have you figure \nout what the words are before you find them!");
                    popup.putExtra("messageHeight", 80);
                    startActivity(popup);
                    this.overridePendingTransition(0, 0);
                    mHexScrollView.scrollTo(0, 0);
                    mHexScrollView.enableHexGrid(false, true);

                } else if (mCurrentTutorialStep == 2) {
                    mCurrentTutorialStep = 3;                         // 3
                    popup = new Intent(this, PopupGeneric.class);
                    popup.putExtra("popupTitle", "");
                    popup.putExtra("popupMessage", "Your first category is “Yellow Fruits,” and one of \nthe fruits starts with “B.” Since solutions always \nstart on brown hexes, look for one with a “B” (we highlighted this one for you).\n\nTap that “B” and drag your finger to spell \n\"BANANA.\"");
                    popup.putExtra("messageHeight", 140);
                    startActivity(popup);
                    this.overridePendingTransition(0, 0);

                } else if (mCurrentTutorialStep == 3) {
                    mCurrentTutorialStep = 4;                         // 4
                    for (TextView tv : maWordTextViews) {
                        tv.setAlpha(0.5f);
                    }
                    // The steps rely on the build order after reordering: the first clue, then the
                    // fifth (index 4), then the second (index 1).
                    TextView tv = maWordTextViews.get(0);
                    tv.setAlpha(1.0f);
                    makeWordBlink(tv, 3);
                    scrollToWordInCluesArea(tv);

                    String tag = tv.getTag().toString();
                    int nIndex = Integer.parseInt(tag.split("~")[1]);
                    MWWord monkeyWord = mPuzzle.Words.get(nIndex);
                    // The target word's hexes are enabled and undimmed so the player can trace
                    // exactly that word.
                    for (final HexButton hex : monkeyWord.hexes) {
                        hex.setIsEnabled(true);
                        hex.setIsDimmed(false);
                    }

                    animateFingerOnBanana(monkeyWord.hexes.get(0));

                } else if (mCurrentTutorialStep == 4) {
                    mCurrentTutorialStep = 5;                         // 5
                    App.it.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                Intent popup = new Intent(ScreenGameboard.this, PopupGeneric.class);
                                popup.putExtra("popupTitle", "");
                                popup.putExtra("popupMessage", "Great! Another category is \"Board Games,\" and one item in it starts with \"C\" – could it be CHESS?\n\nInstead of dragging your finger to spell it out, \nyou can tap the letters one at a time. Try it!");
                                popup.putExtra("messageHeight", 110);
                                startActivity(popup);
                                ScreenGameboard.this.overridePendingTransition(0, 0);
                            }
                        }
                    }, 500);
                } else if (mCurrentTutorialStep == 5) {
                    mCurrentTutorialStep = 6;                         // 6
                    TextView tv = maWordTextViews.get(4);
                    tv.setAlpha(1.0f);
                    makeWordBlink(tv, 3);
                    scrollToWordInCluesArea(tv);

                    String tag = tv.getTag().toString();
                    int nIndex = Integer.parseInt(tag.split("~")[1]);
                    MWWord monkeyWord = mPuzzle.Words.get(nIndex);
                    for (final HexButton hex : monkeyWord.hexes) {
                        hex.setIsEnabled(true);
                        hex.setIsDimmed(false);
                    }

                    putFingerOnChess(monkeyWord.hexes);

                } else if (mCurrentTutorialStep == 6) {
                    mCurrentTutorialStep = 7;                         // 7
                    App.it.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                Intent popup = new Intent(ScreenGameboard.this, PopupGeneric.class);
                                popup.putExtra("popupTitle", "");
                                popup.putExtra("popupMessage", "If you accidentally select the wrong letters \nand want to start over, just tap the \"X\" beside \nthe hint button.\n\nFix our mistake on this screen…");
                                popup.putExtra("messageHeight", 100);
                                startActivity(popup);
                                ScreenGameboard.this.overridePendingTransition(0, 0);
                            }
                        }
                    }, 500);
                } else if (mCurrentTutorialStep == 7) {
                    mCurrentTutorialStep = 8;                         // 8
                    for (TextView tv : maWordTextViews) {
                        tv.setAlpha(1.0f);
                    }

                    TextView tv = maWordTextViews.get(1);

                    String tag = tv.getTag().toString();
                    int nIndex = Integer.parseInt(tag.split("~")[1]);
                    MWWord monkeyWord = mPuzzle.Words.get(nIndex);
                    // a deliberately wrong selection for the player to clear
                    ArrayList<HexButton> hexButtons = new ArrayList<HexButton>();
                    hexButtons.add(monkeyWord.hexes.get(0));
                    hexButtons.add(monkeyWord.hexes.get(1));

                    // The wrong selection is the word's first two hexes plus two more chosen by
                    // layout; layout 0 needs at least eight hexes in that word.
                    if (mGridlayout == 0) {
                        hexButtons.add(monkeyWord.hexes.get(7));
                        hexButtons.add(monkeyWord.hexes.get(2));
                    } else if (mGridlayout == 1) {
                        hexButtons.add(monkeyWord.hexes.get(3));
                        hexButtons.add(monkeyWord.hexes.get(2));
                    } else if (mGridlayout == 2) {
                        hexButtons.add(monkeyWord.hexes.get(2));
                        hexButtons.add(monkeyWord.hexes.get(6));
                    }

                    mClearButton.setEnabled(true);
                    mClearButton.setAlpha(1.0f);

                    // The finger is placed 72% across and 400 units down, next to the clear
                    // button.
                    int fingerOffset = (int) (mScalePercent * 400);
                    int xOffset = (int) (mDisplayWidth * 0.72);

                    setFingerPosition(xOffset, fingerOffset);
                    Utils.makeFingerBlink(mTutorialFinger);

                    mHexScrollView.enableHexGrid(false, false);
                    mHexScrollView.selectHexesAnimated(hexButtons,  -1, 0, 0);

                } else if (mCurrentTutorialStep == 8) {
                    mCurrentTutorialStep = 9;                         // 9
                    App.it.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                Intent popup = new Intent(ScreenGameboard.this, PopupGeneric.class);
                                popup.putExtra("popupTitle", "");
                                popup.putExtra("popupMessage", "One more thing: there are more categories than will fit on one screen.\n\nSwipe left on the clue area to find them.");
                                popup.putExtra("messageHeight", 100);
                                startActivity(popup);
                                ScreenGameboard.this.overridePendingTransition(0, 0);
                            }
                        }
                    }, 1000);
                } else if (mCurrentTutorialStep == 9) {
                    mCurrentTutorialStep = 10;                        // 10
                    mHexScrollView.enableHexGrid(false, false);
                    mClearButton.setEnabled(false);
                    mClearButton.setAlpha(0.5f);
                    setCluesPager();
                    animateFingerOnCluesArea();

                } else if (mCurrentTutorialStep == 10) {
                    mCurrentTutorialStep = 11;                        // 11 last step
                    App.it.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                Intent popup1 = new Intent(ScreenGameboard.this, PopupGeneric.class);
                                popup1.putExtra("popupTitle", "");
                                popup1.putExtra("popupMessage", "Now you know how to play. Have fun!");
                                popup1.putExtra("messageHeight", 30);
                                popup1.putExtra("messageCenter", true);
                                startActivity(popup1);
                                ScreenGameboard.this.overridePendingTransition(0, 0);
                            }
                        }
                    }, 1000);

                } else if (mCurrentTutorialStep == 11) {
                    mCurrentTutorialStep = -1;                        // tutorial finished
                    mTutorialComplete = true;
                    App.it.mFunnelActive = false;
                    App.prefsEditor.putBoolean("funnelActive", App.it.mFunnelActive);
                    App.prefsEditor.putBoolean("tutComplete", mTutorialComplete);
                    App.prefsEditor.commit();
                    mHexScrollView.enableHexGrid(true, false);
                    setCluesPager();
                    mResetButton.setEnabled(true);
                    mHintButton.setEnabled(true);
                    setHintButtonBG(false);
                    mClearButton.setEnabled(true);
                    mClearButton.setAlpha(1.0f);
                }
            }
        } catch (Exception ex) {
            App.log("showTutorialStep exception: " + ex.getMessage());
            goBackToPuzzleMenu(false);
        }
    }

    public void hideFinger(boolean removeClickTarget){
        // Does nothing once the tutorial is finished. On steps 8 and 10 the finger goes only when
        // removeClickTarget is true; on every other step it always goes, and its animation is
        // cancelled first.
        if (!mTutorialComplete) {
            // on steps 8 and 10 the finger is only removed when explicitly requested
            if (!(mCurrentTutorialStep == 8 || mCurrentTutorialStep == 10)
                    || (mCurrentTutorialStep == 8 || mCurrentTutorialStep == 10) && removeClickTarget) {
                if (mFingerAnimation != null) {
                    mFingerAnimation.cancel();
                }
                if (mTutorialFinger != null) {
                    mTutorialFinger.clearAnimation();
                    mTutorialFinger.setImageDrawable(null);
                    mTutorialFinger.setBackground(null);
                }
                mMainView.removeView(mTutorialFinger);
                mTutorialFinger = null;
            }
        }
    }

    private void setFingerOnItem(HexButton hex) {
        // Places the finger below the hex: the hex's grid position plus the scroll view's top plus
        // 80% of the hex height.
        int fingerOffset = (int) (mScrollTop * mScalePercent);
        int xOffset = hex.xPos;
        int yOffset = hex.yPos + (int) (hex.getHeight() * 0.8f) + fingerOffset;
        setFingerPosition(xOffset, yOffset);
    }

    private void setFingerPosition(int xOffset, int yOffset) {
        // A new finger image is made on each call, 150 × 300 reference units, placed by top-left
        // margins and drawn above the rest of the screen.
        mTutorialFinger = new ImageView(this);
        mTutorialFinger.setImageResource(R.mipmap.gb_hand);
        mMainView.addView(mTutorialFinger);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTutorialFinger.getLayoutParams();
        int fingerWidth = 50 * 3;
        int fingerHeight = 100 * 3;
        params.width = (int) (fingerWidth * mScalePercent);
        params.height = (int) (fingerHeight * mScalePercent);
        params.setMargins(xOffset, yOffset, 0, 0);
        mTutorialFinger.setLayoutParams(params);
        mTutorialFinger.setVisibility(View.VISIBLE);
        mTutorialFinger.bringToFront();
    }

    private void animateFingerOnBanana(HexButton hex) {
        setFingerOnItem(hex);

        // columnStep, 0.75 of a hex width, is the distance from one column to the next without
        // spacing, and halfHexHeight is the offset of an odd column; each path is measured from
        // the finger's start and follows the tutorial word's cells in that layout.
        int columnStep = (int) (mBtnWidth * 0.75f);
        int halfHexHeight = (int) (mBtnHeight * 0.5f);

        if (mGridlayout == 0) {
            int[] xValues = {columnStep, columnStep * 5};
            int[] yValues = {-halfHexHeight, halfHexHeight * 3};
            int[] duration = {300, 1500};
            animateFinger(xValues, yValues, duration);
        } else  if (mGridlayout == 1) {
            // animate to position
            int[] xValues = {columnStep * 2, columnStep * 2, columnStep * 2 + columnStep * 2};
            int[] yValues = {-halfHexHeight * 2, halfHexHeight / 2, -halfHexHeight * 2};
            int[] duration = {900, 300, 900};
            animateFinger(xValues, yValues, duration);
        } else  if (mGridlayout == 2) {
            // animate to position
            int[] xValues = {columnStep * 3, columnStep * 3 - columnStep, columnStep * 3 - columnStep};
            int[] yValues = {halfHexHeight * 3, halfHexHeight * 3 + halfHexHeight, halfHexHeight * 3 + halfHexHeight + (int) (mBtnHeight)};
            int[] duration = {900, 300, 300};
            animateFinger(xValues, yValues, duration);
        }
    }

    private void animateFinger(final int[] xValues, final int[] yValues, final int[] duration) {
        // Chains translations: each leg starts where the last ended, and fillAfter keeps the
        // finger there. Layouts 1 and 2 pass three legs, layout 0 two; each start checks that the
        // finger has not been removed.
        Animation animation = new TranslateAnimation(0, xValues[0], 0, yValues[0]);
        animation.setFillAfter(true);
        animation.setDuration(duration[0]);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation animation2 = new TranslateAnimation(xValues[0], xValues[1], yValues[0], yValues[1]);
                animation2.setFillAfter(true);
                animation2.setDuration(duration[1]);
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (xValues.length > 2) {
                            Animation animation3 = new TranslateAnimation(xValues[1], xValues[2], yValues[1], yValues[2]);
                            animation3.setFillAfter(true);
                            animation3.setDuration(duration[2]);
                            if (mTutorialFinger != null) {
                                mTutorialFinger.startAnimation(animation3);
                            }
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                if (mTutorialFinger != null) {
                    mTutorialFinger.startAnimation(animation2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (mTutorialFinger != null) {
            mTutorialFinger.startAnimation(animation);
        }
    }

    private void putFingerOnChess(ArrayList<HexButton> hexes) {
        setFingerOnItem(hexes.get(0));
        Utils.makeFingerBlink(mTutorialFinger);
    }

    private void animateFingerOnCluesArea() {
        // The finger starts 70% across and 170 units down and slides left by half a screen over
        // 700 ms, reversing forever until hideFinger cancels mFingerAnimation.
        mTutorialFinger = new ImageView(this);
        mTutorialFinger.setImageResource(R.mipmap.gb_hand);
        mMainView.addView(mTutorialFinger);

        int marginTopRef = 170;
        int marginTop = (int) (marginTopRef * mScalePercent);
        int fingerWidth = 50 * 3;
        int fingerHeight = 100 * 3;
        int leftOffsetValue = (int) (mDisplayWidth * 0.7f);

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mTutorialFinger.getLayoutParams();
        param.width = (int) (fingerWidth * mScalePercent);
        param.height = (int) (fingerHeight * mScalePercent);
        param.setMargins(leftOffsetValue, marginTop, 0, 0);
        mTutorialFinger.setLayoutParams(param);
        mTutorialFinger.setVisibility(View.VISIBLE);
        mTutorialFinger.bringToFront();

        mFingerAnimation = new TranslateAnimation(0, -(int) (mDisplayWidth * 0.5f), 0, 0);
        mFingerAnimation.setFillAfter(false);
        mFingerAnimation.setDuration(700);
        mFingerAnimation.setRepeatCount(Animation.INFINITE);
        mFingerAnimation.setRepeatMode(Animation.REVERSE);

        mTutorialFinger.startAnimation(mFingerAnimation);
    }

    public void setMonkeyButton() {
        // A press plays a sound and moves the button down 70 units and back over two 200 ms legs;
        // the repeat handler adds a 900 ms start offset.
        mMonkeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.it.mSoundManager.playEasterEgg();
                Animation animation1 = new TranslateAnimation(0, 0, 0, (int)(70 * mScalePercent));
                animation1.setDuration(200);
                mMonkeyButton.bringToFront();
                animation1.setFillAfter(false);
                animation1.setRepeatCount(1);
                animation1.setRepeatMode(Animation.REVERSE);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animation.setStartOffset(900);
                    }
                });
                mMonkeyButton.startAnimation(animation1);
            }
        });
    }

    private void loadAndResetPuzzle(){
        // A board that was left (goBackToPuzzleMenu) has no grid to load, e.g. when a daily
        // puzzle's reset download ends after it.
        if (mHexScrollView == null) return;
        // mDifficulty is cleared before loadPuzzle, which sets it again from the saved status or
        // the difficulty popup.
        mDifficulty = 0;
        loadPuzzle();
        // Both reset flags are cleared so the next onResume does not reset again, and the clues
        // return to page 0.
        App.it.resetPuzzle = false;
        App.it.resetPuzzleFromWellDone = false;
        mPage = 0; // reset pager count for animateCluesArea
        animateCluesArea(0, 0, mCluesFrame, 0);
        setPageIndicator(0);
    }

    private void handleExtraMessages() {
        // Daily puzzles may show the pack offer; other puzzles may suggest a next puzzle.
        if (mDailyPuzzle) {
            showPathways();
        } else {
            showLastPuzzle();
        }
    }

    private void showLastPuzzle() {
        // After 50 ms, a result above LastPuzzleNothingToSuggest opens the suggestion popup, but
        // only while the device is online.
        App.it.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int lastPuzzleStatus = App.it.mDatabaseFunctions.lastPuzzleCheck();
                if (lastPuzzleStatus > Consts.LastPuzzleNothingToSuggest && Utils.isOnline(ScreenGameboard.this)) {
                    goToNoPuzzleLeft(lastPuzzleStatus);
                }
            }
        }, 50);
    }

    private void goToNoPuzzleLeft(int lastPuzzleStatus) {
        Intent popup = new Intent(this, PopupNoPuzzlesLeft.class);
        popup.putExtra("popupTitle", "Congratulations");
        popup.putExtra("popupMessage", "You’ve finished all your puzzle packs.\nYou might enjoy this one next.\n");
        popup.putExtra("messageHeight", 60);
        popup.putExtra("lastPuzzleStatus", lastPuzzleStatus);
        startActivity(popup);
        this.overridePendingTransition(0, 0);
    }

    /**
     * checkForPathways sets mShowPathways, the price and the store ID that the offer popup then
     * uses.
     */
    private void showPathways() {
        checkForPathways();

        if (mShowPathways) {
            goToShowPathways(mPathwayPrice, mPathwayStoreID);
        }
    }

    private void checkForPathways() {
        // Runs only if the player has not answered the offer and the app was installed more than
        // 14 days ago. Three named packs are skipped; any other purchased pack, the offer pack
        // included, stops the check. The offer also needs a connection and a known price other
        // than "Not Available".
        if (!App.it.mPathwaysUserResponded && dayDiffMoreThan14()) {
            ArrayList<MWPack> oPackArray = App.it.mDatabaseFunctions.getPacks();
            oPackArray.addAll(App.it.mDatabaseFunctions.getOlderDPPacks());

            for (MWPack oPack : oPackArray) {
                if (oPack.Name.equals("Coconuts") || oPack.Name.equals("Jade") || oPack.Name.equals("Hints")) {
                    continue;
                } else if (oPack.Name.equals("Pathways")) {
                    mPathwayStoreID = oPack.StoreId;
                }
                if (oPack.Purchased) {
                   return;
                }
            }
            if (Utils.isOnline(this)) {
                mPathwayPrice = App.it.mPriceInfo.get(mPathwayStoreID);
                if (mPathwayPrice == null || mPathwayPrice.equals("Not Available")) {
                    return;
                }
                mShowPathways = true;
            }
        }
    }

    private boolean dayDiffMoreThan14() {
        java.util.Date installDate;
        java.util.Date today;
        int nDays = 0;
        String dtToday = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        String dtStart = App.prefs.getString("installDate", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        try {
            installDate = format.parse(dtStart);
            today = format.parse(dtToday);
            //in milliseconds
            long diff = today.getTime() - installDate.getTime();
            // Whole days are the millisecond gap divided down and truncated: 15 days gives true
            // and 14 gives false. A missing or bad install date fails to parse, and the method
            // returns false.
            nDays = (int) (diff / 1000 / 60 / 60 / 24);
            App.log("GB", "dayDiffMoreThan14 = " + nDays);
            if (nDays > 14) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void goToShowPathways(String xPrice, String StoreID) {
        // Opens the suggestion popup in offer mode, passing the price and store ID that
        // checkForPathways found.
        Intent popup = new Intent(this, PopupNoPuzzlesLeft.class);
        popup.putExtra("popupTitle", "One Time Offer");
        popup.putExtra("popupMessage", "Is one puzzle a day really enough?\nThe Pathways pack is not available in our puzzle store and gives you twice the fun.\n100 puzzles for the same low price.");
        popup.putExtra("messageHeight", 80);
        popup.putExtra("pathwayPrice", xPrice);
        popup.putExtra("showPathways", true);
        popup.putExtra("pathwayStoreID", StoreID);
        startActivity(popup);
        this.overridePendingTransition(0, 0);
    }

    private void loadBackgroundImages(){
    }
}
