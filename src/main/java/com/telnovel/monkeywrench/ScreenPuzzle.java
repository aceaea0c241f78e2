/*
 * Shows the puzzles of the current pack as a scrolling grid of numbered buttons, five per row, and
 * opens the game board for the one tapped. onCreate restores the current pack, sizes the header
 * controls from the display, and computes the cell width, margins, stroke and corner radius that
 * the grid build later reuses. Each onResume after onStart, or after App.it.resetPuzzle is set,
 * rebuilds the grid: rows are made in the background, attached on the UI thread, then scrolled to
 * the last puzzle played. When the funnel is active, only the first puzzle of pack 1 is enabled, a
 * blinking finger points at it, and scrolling is blocked.
 */
package com.telnovel.monkeywrench;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared state lives mostly in App.it: currentPack, the funnel flags, and screenPuzzleLoaded,
 * which is true from the end of onCreate and of each grid load until onStop or onDestroy.
 */
public class ScreenPuzzle extends MWActivity {
	private int tapCount = 0; // taps on the pack title; the 20th opens ScreenSSZZ
	private int sdk = android.os.Build.VERSION.SDK_INT;
	/**
	 * Cleared in onStart and set after the rows are attached, so every return to this screen
	 * rebuilds the grid in onResume.
	 */
	private boolean mFullyLoaded = false;
	private List<Button> buttons = new ArrayList<Button>();
	/**
	 * Rows built by buildPuzzleButtons and read by onPostExecute; replaced as a whole at the end
	 * of each build.
	 */
	private ArrayList<LinearLayout> malRows;
	private LinearLayout mPuzzleButtonsLayout;

	private FrameLayout mMainView;
	private float mEdgeMargin, mBtnMargin;
	private int mScreenWidth;
	int mDensityDPI;
	private float mPuzzleBtnWidth;
	private float mScale;
	private int mStrokeWidth;
	private int mRadius;
	/**
	 * Read by the scroll view's touch listener at every touch; true makes it consume the touch so
	 * the list cannot scroll.
	 */
	private boolean isBlockedScrollView = false;
	/**
	 * Filled in the background build from the database; a value above 0 makes the loaded grid
	 * scroll to that puzzle's row.
	 */
	private int lastPuzzleId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		App.log("ScreenPuzzle", "onCreate.");
		App.it.ActiveScreen = this;
		App.it.StoreScreen = null;

		App.it.mPuzzleSenderScreen = "ScreenPuzzle";

		// With no pack to restore, getCurrentPack has already left for the pack screen, so nothing
		// here may touch the layout.
		if (getCurrentPack() == false) return;

		setContentView(R.layout.layout_puzzle);

		mMainView = findViewById(R.id.container);
		mPuzzleButtonsLayout = findViewById(R.id.PuzzleButtonsLayout);
		mScreenWidth = Utils.getDisplayWidth();
		App.log("ScreenPuzzle", "realScreenWidth = " + mScreenWidth);
		int realScreenHeight = Utils.getDisplayHeight();

		ImageView monkeyView = findViewById(R.id.monkeyIV);
		monkeyView.setVisibility( mScreenWidth < 1536 ? View.INVISIBLE : View.VISIBLE);
		// Worked example for a 1920 px tall screen: 1920 * 0.15625 = 300, then 300 * 1536 / 320 =
		// 1440, so the value is 0.75 of the height, raised to the screen width when that is wider.
		int minTileWidth = (int) (realScreenHeight * 0.15625f);
		minTileWidth = (int) (minTileWidth * 1536f / 320f);
		minTileWidth = minTileWidth < mScreenWidth ? mScreenWidth : minTileWidth;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mDensityDPI = metrics.densityDpi;
		String dpi = Utils.getDensityDpi();
		App.log("ScreenPuzzle", "dpi = " + dpi);
		int defTileWidth;

		if (dpi.equals("xxhdpi")) {
			defTileWidth = 900;
			// Header sizes are all mScale times a fixed pixel count; for a 1080 x 1920 screen
			// outside xxhdpi, mScale = 1440 / 1536 = 0.9375, so the back button is 131 px square.
			mScale = defTileWidth / 1536f;
		} else if ((mDensityDPI == DisplayMetrics.DENSITY_XXXHIGH) & (mScreenWidth == 1440)) {
			mScale = minTileWidth / 1536f;
			defTileWidth = 1050;
		} else {
			mScale = minTileWidth / 1536f;
			defTileWidth = 1024;
		}
		App.log("ScreenPuzzle", "Scale = " + String.valueOf(mScale));

		mEdgeMargin = mScreenWidth < defTileWidth ? 35 : 40;
		mBtnMargin = mScreenWidth < defTileWidth ? 20 : 30;
		// Five cells and four gaps fit in the narrower of screen and default width. Example at
		// width 1080 with default 1024: margins 40 and 30, so (1024 - 80 - 120) / 5 = 164.8 px,
		// giving stroke 8 and radius 16.
		mPuzzleBtnWidth = (Math.min(mScreenWidth, defTileWidth) -
								  mEdgeMargin * 2 - mBtnMargin * 4) / 5;
		mStrokeWidth = (int) (mPuzzleBtnWidth * 0.05f);
		mRadius = (int) (mPuzzleBtnWidth * 0.1f);

		final ImageButton puzzleBackBtn = findViewById(R.id.puzzleBackBtn);
		RelativeLayout.LayoutParams puzzleBackBtnParams = (RelativeLayout.LayoutParams) puzzleBackBtn.getLayoutParams();
		puzzleBackBtnParams.width = (int) (mScale * 140f);
		puzzleBackBtnParams.height = (int) (mScale * 140f);
		puzzleBackBtn.setLayoutParams(puzzleBackBtnParams);
		puzzleBackBtn.setSoundEffectsEnabled(false);
		puzzleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Dims the button for 100 ms as press feedback before leaving; the tap sound is
				// played by onBackPressed.
				puzzleBackBtn.setAlpha(0.5f);
				App.it.mHandler.postDelayed(new Runnable() {
					public void run() {
						puzzleBackBtn.setAlpha(1f);
						onBackPressed();
					}
				}, 100);
			}
		});

		final ImageButton packResetBtn = findViewById(R.id.packResetBtn);
		RelativeLayout.LayoutParams packResetBtnParams = (RelativeLayout.LayoutParams) packResetBtn.getLayoutParams();
		packResetBtnParams.width = (int) (mScale * 140f);
		packResetBtnParams.height = (int) (mScale * 140f);
		packResetBtn.setLayoutParams(packResetBtnParams);
		packResetBtn.setSoundEffectsEnabled(false);
		packResetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				App.it.mSoundManager.playTap();
				packResetBtn.setAlpha(0.5f);
				App.it.mHandler.postDelayed(new Runnable() {
					public void run() {
						packResetBtn.setAlpha(1f);
						// The reset popup is a separate activity; when it returns, onResume
						// rebuilds the grid if App.it.resetPuzzle was set.
						Intent popReset = new Intent(ScreenPuzzle.this, PopupResetPack.class);
						startActivity(popReset);
						overridePendingTransition(0, 0);
					}
				}, 100);
			}
		});

		View goldBar = findViewById(R.id.goldBarV);
		RelativeLayout.LayoutParams goldBarParams = (RelativeLayout.LayoutParams) goldBar.getLayoutParams();
		goldBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		goldBarParams.height = (int) (mScale * 55f);
		goldBar.setLayoutParams(goldBarParams);

		final Button packTitleBtn = findViewById(R.id.packTitleBtn);
		RelativeLayout.LayoutParams packTitleBtnParams = (RelativeLayout.LayoutParams) packTitleBtn.getLayoutParams();
		packTitleBtnParams.width = mScreenWidth / 2;
		packTitleBtnParams.height = (int) (mScale * 100f);

		packTitleBtn.setTransformationMethod(null);
		packTitleBtn.setPadding(0, -2, 0, 0);
		packTitleBtn.setText(App.it.currentPack.Name.toUpperCase());
		packTitleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, packTitleBtnParams.height * 0.75f);
		packTitleBtn.setTypeface(Typeface.createFromAsset(this.getAssets(), "BlueOxSans-Bold.ttf"));
		packTitleBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		packTitleBtn.setLayoutParams(packTitleBtnParams);
		packTitleBtn.setSoundEffectsEnabled(false);

		packTitleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (tapCount < 19) {
					tapCount += 1;
				} else {
					tapCount = 0;
					// The funnel finger is removed first so it does not stay attached once this
					// screen is left.
					Utils.removeFunnelFinger(mMainView.findViewById(R.id.fingerLayout));
					Intent finishPack = new Intent(ScreenPuzzle.this, ScreenSSZZ.class);
					startActivity(finishPack);
					overridePendingTransition(0, 0);
				}
			}
		});


		GradientDrawable gd = new GradientDrawable();
		gd.setColor(getResources().getColor(R.color.colorButtonPackPuzzleBack));
		gd.setCornerRadius(mRadius);
		gd.setStroke(mStrokeWidth, getResources().getColor(R.color.colorButtonPackPuzzleOutline));
		packTitleBtn.setBackground(gd);

		App.it.screenPuzzleLoaded = true;
	}

	@Override
	public void onStart() {

		super.onStart();
		// Forces onResume to rebuild the grid each time the activity becomes visible again.
		mFullyLoaded = false;
	}

	@Override
	protected void onPause() {

		super.onPause();
		App.log("ScreenPuzzle onPause.");
	}

	@Override
	public void onResume() {

		super.onResume();
		App.log("ScreenPuzzle onResume.");

		// Clears any finger and unblocks scrolling before a rebuild, so runFunnel later decides
		// afresh whether to show it.
		if (App.it.resetPuzzle || App.it.optionsChanged) {
			App.it.optionsChanged = false;
			Utils.removeFunnelFinger(mMainView.findViewById(R.id.fingerLayout));
			isBlockedScrollView = false;
			toggleScrollView();
		}

		if (mFullyLoaded == false || App.it.resetPuzzle == true) {
			// puzzle is not loaded fully, or it has to be reloaded for some reason
			App.it.resetPuzzle = false; // reset the flag
			mPuzzleButtonsLayout.removeAllViews();
			mPuzzleButtonsLayout.setVisibility(View.INVISIBLE);
			malRows = new ArrayList<LinearLayout>();

			// The wait indicator is only shown for packs of more than 50 puzzles; onPostExecute
			// removes it under the same test.
			if (App.it.currentPack.PuzzleCount > 50) Utils.createWaitWrench(mMainView, mScale);
			// Rows are built off the UI thread; onPostExecute attaches them and then sets
			// mFullyLoaded.
			new loadPuzzleButtons().execute("");
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		App.log("ScreenPuzzle onStop.");
		App.it.screenPuzzleLoaded = false;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		App.log("ScreenPuzzle onDestroy.");
		App.it.screenPuzzleLoaded = false;
	}

	private class loadPuzzleButtons extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Builds detached views only; nothing is added to the visible hierarchy on this
			// thread.
			buildPuzzleButtons(mBtnMargin, mPuzzleBtnWidth, mStrokeWidth, mRadius);
			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {

			if (mPuzzleButtonsLayout != null) mPuzzleButtonsLayout.removeAllViews();
			// Cleared again before adding, so only the rows of this build are shown.
			mPuzzleButtonsLayout.setVisibility(View.VISIBLE);

			for (LinearLayout llItem : malRows) {
				mPuzzleButtonsLayout.addView(llItem);
			}

			mFullyLoaded = true;
			if (App.it.currentPack.PuzzleCount > 50) Utils.removeWaitWrench(mMainView);

			// Runs after the rows are attached because it places the finger and sets scroll
			// blocking over the finished grid.
			runFunnel();

			if (lastPuzzleId > 0) {
				// Posted so the scroll runs after layout gives the rows their positions; getTop is
				// 0 before that.
				findViewById(R.id.scrollView).postDelayed(new Runnable() {
					public void run() {
						try {
							// Cells carry id 400000 plus the puzzle id, so puzzle 37 is found as
							// 400037; its parent is the row, whose top is the scroll target. If no
							// cell has that id, the exception is caught and logged.
							ViewGroup vg = (ViewGroup) findViewById(lastPuzzleId + 400000);
							vg = (ViewGroup) vg.getParent();
							if (vg != null)
								((ScrollView) findViewById(R.id.scrollView)).scrollTo(0, vg.getTop());
						} catch (Exception ex) {
							App.log("ScreenPuzzle", "scroll view exception lastPuzzleID=" + lastPuzzleId + " with exception=" + ex);
						}
					}
				}, 0);
			}

			App.it.screenPuzzleLoaded = true;
		}
	};

	private void buildPuzzleButtons(float BtnMargin, float PuzzleBtnWidth, int StrokeWidth, int Radius) {

		ArrayList<HashMap<Integer, Integer>> PuzzleIDs;
		// Each entry is a map whose first key is a puzzle id and whose value is that puzzle's
		// status.
		PuzzleIDs = App.it.mDatabaseFunctions.getPuzzleIdsForPack(App.it.currentPack.Id);
		lastPuzzleId = App.it.mDatabaseFunctions.getCurrentPuzzleForPackId(App.it.currentPack.Id);
		App.log("ScreenPuzzle", "lastPuzzleId="+lastPuzzleId);

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Vertical gap between rows equals the horizontal gap between cells.
		llParams.bottomMargin = (int) BtnMargin;

		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams((int) PuzzleBtnWidth, (int) PuzzleBtnWidth);
		// First cell of a row takes no left margin; the other cells take one gap to their left, so
		// a row is five widths plus four gaps wide.
		lpButton.leftMargin = 0;

		LinearLayout.LayoutParams lpButton2 = new LinearLayout.LayoutParams((int) PuzzleBtnWidth, (int) PuzzleBtnWidth);
		lpButton2.leftMargin = (int) BtnMargin;

		int buttonCount = 0;

		LinearLayout currentLL = null;
		// Built apart and handed over at the end, so a build that a later resume started again
		// never adds to the list that the other one fills or shows.
		ArrayList<LinearLayout> rows = new ArrayList<LinearLayout>();

		for (HashMap<Integer, Integer> puzzleEntry : PuzzleIDs) {

			// A new row starts at every multiple of five; twelve puzzles give rows of 5, 5 and 2.
			if ((currentLL == null) || (0 == buttonCount % 5)) {
				currentLL = new LinearLayout(this);
				currentLL.setOrientation(LinearLayout.HORIZONTAL);
				currentLL.setLayoutParams(llParams);
				rows.add(currentLL);
			}

			FrameLayout fl = new FrameLayout(this);
			fl.setLayoutParams((0 == buttonCount % 5) ? lpButton : lpButton2);

			final Button btnTag = new Button(this);
			btnTag.setOnClickListener(puzzleClickListener);
			// Only the first key of the entry is used as the puzzle id.
			int PuzzleID = puzzleEntry.keySet().iterator().next();

			//  Create a GradientDrawable for the button
			GradientDrawable gd = new GradientDrawable();


			// While the funnel is active, only the first puzzle of pack 1 is enabled
			if (!((App.it.currentPack.Id == 1) && (buttonCount == 0)) && (App.it.mFunnelActive == true)) {
				// Disabled buttons keep the same size and shape but use the disabled colours for
				// text, fill and outline.
				btnTag.setEnabled(false);
				btnTag.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled));
				gd.setColor(getResources().getColor(R.color.colorButtonPackPuzzleBackDisabled));
				gd.setCornerRadius(Radius);
				gd.setStroke(StrokeWidth, getResources().getColor(R.color.colorButtonPackPuzzleOutlineDisabled));
			} else {
				btnTag.setEnabled(true);
				btnTag.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleText));
				gd.setColor(getResources().getColor(R.color.colorButtonPackPuzzleBack));
				gd.setCornerRadius(Radius);
				gd.setStroke(StrokeWidth, getResources().getColor(R.color.colorButtonPackPuzzleOutline));

			}
			// Incremented before the label is set, so labels run 1, 2, 3 by position in the list
			// rather than by puzzle id.
			buttonCount++;

			btnTag.setTransformationMethod(null);
			btnTag.setText(String.valueOf(buttonCount));
			btnTag.setTypeface(App.typefaceHarmoniaReg);
			btnTag.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			btnTag.setLayoutParams(lpButton);
			btnTag.setSoundEffectsEnabled(false);
			ViewGroup.LayoutParams params = btnTag.getLayoutParams();
			// Label is a third of the cell height, about 54 px for a 164 px cell.
			btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.height / 3);
			// The tag carries pack id and puzzle id as "pack,puzzle", which the click listener
			// hands to the game board.
			btnTag.setTag(App.it.currentPack.Id + "," + PuzzleID);

			fl.setId(400000 + PuzzleID);

			// setBackground needs API 16; older devices use setBackgroundDrawable.
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btnTag.setBackgroundDrawable(gd);
			} else {
				btnTag.setBackground(gd);
			}

			//Check score and display result

			TextView tvScore = new TextView(this);
			// Status text is a fifth of the cell height, placed in the bottom-right corner, an
			// eighth of the height in from each edge.
			tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.height / 5);
			tvScore.setTextColor(getResources().getColor(R.color.colorButtonPackPuzzleText));
			FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			par.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			par.setMargins(0, 0, params.height / 8, params.height / 8);
			tvScore.setLayoutParams(par);

			tvScore.setTypeface(Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf"));
			tvScore.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			tvScore.setText("");
			// Not-started puzzles show nothing, complete ones a check mark, any other status an
			// ellipsis.
			if (puzzleEntry.get(PuzzleID) != Consts.StatusNotStarted) {
				tvScore.setText((puzzleEntry.get(PuzzleID) == Consts.StatusComplete) ? "√" : "…");
			}
			tvScore.setTextColor((App.it.mFunnelActive) ? getResources().getColor(R.color.colorButtonPackPuzzleTextDisabled) : getResources().getColor(R.color.colorButtonPackPuzzleText));
			fl.addView(btnTag);
			fl.addView(tvScore);

			currentLL.addView(fl);
		}
		// Assigned only once the build is complete, so onPostExecute sees a finished list.
		malRows = rows;
	}

	private View.OnClickListener puzzleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			App.it.mSoundManager.playTap();
			Button tagButton = (Button) v;
			// Stores the visible label, which is the 1-based position in the pack, not the puzzle
			// id.
			App.it.currentPuzzleNumber = tagButton.getText().toString() + "";
			v.setAlpha(0.5f);
			// After the 100 ms press feedback the game board starts and this screen finishes, so
			// returning from the board creates it again.
			App.it.mHandler.postDelayed(new Runnable() {
				public void run() {
					v.setAlpha(1f);
					App.log("puzzleClickListener onClickListener.");
					// remove funnel icon from the scene before moving on to the game board
					Utils.removeFunnelFinger(mMainView.findViewById(R.id.fingerLayout));
					Intent gameBoard = new Intent(ScreenPuzzle.this, ScreenGameboard.class);
					gameBoard.putExtra("packAndpuzzleID", v.getTag().toString());
					startActivity(gameBoard);
					finish();
					overridePendingTransition(0, 0);
				}
			}, 100);
		}
	};

	// Override default back key behavior to return to ScreenPack
	@Override
	public void onBackPressed() {

		// After the default handling this always starts the pack screen and finishes, whatever the
		// back stack holds.
		super.onBackPressed();
		App.log("ScreenPuzzle", "onBackPressed");
		//Code to handle pressing "hardware" back button (Just return back to Pack screen).
		App.it.mSoundManager.playTap();
		// May run from getCurrentPack before setContentView, when mMainView is still null.
		if (mMainView != null)
			Utils.removeFunnelFinger(mMainView.findViewById(R.id.fingerLayout));
		Intent packScreen = new Intent(this, ScreenPack.class);
		startActivity(packScreen);
		finish();
		overridePendingTransition(0, 0);
	}

	private boolean getCurrentPack() {

		if (App.it.currentPack == null) {
			// Falls back to pack 1 when no pack id was saved.
			int packId = App.prefs.getInt("currentPackId", 1);
			// try to restore current pack
			for (MWPack pack : App.it.mDatabaseFunctions.getPacks()) {
				if (pack.Id == packId) {
					App.it.currentPack = pack;
					break;
				}
			}

			if (App.it.currentPack != null)
				// store retrieved currentPack.Id in App preferences
				App.prefsEditor.putInt("currentPackId", App.it.currentPack.Id).commit();
		}
		if (App.it.currentPack == null) {
			onBackPressed(); // return to ScreenPack
			return false;
		}
		return true;
	}

	private void runFunnel(){

		// The finger is shown only when the funnel is active and the puzzle finger is requested;
		// otherwise any finger is removed and scrolling is allowed.
		if (! (((App.it.mFunnelActive == true) && (App.it.mShowPuzzleFinger == true)))){
			//Removing pointer finger graphic
			Utils.removeFunnelFinger(mMainView.findViewById(R.id.fingerLayout));
			isBlockedScrollView = false;
			toggleScrollView();
		}
		else{

			App.log("Puzzle-finger", "Show");
			App.it.mFunnelFinger = new ImageView(App.it.getApplicationContext());
			App.it.mFunnelFinger.setImageResource(R.mipmap.gb_hand);
			App.it.mFunnelFinger.setVisibility(View.VISIBLE);

			int lm, tm;
			// Example for the default branch with cell 164.8 and gap 30: top margin 82, left
			// margin 82.4 - 105 = -22.6, cast to -22, so the finger may start left of its layout.
			tm = (int) (mPuzzleBtnWidth / 2);
			if (mScreenWidth == 480) {
				lm = (int) (mPuzzleBtnWidth / 2 - mBtnMargin * 2);
			} else if (mDensityDPI != DisplayMetrics.DENSITY_MEDIUM) {
				lm = (int) (mPuzzleBtnWidth / 2 - mBtnMargin * 3.5);
			} else {
				lm = (int) (mPuzzleBtnWidth / 2 - mBtnMargin * 3);
			}
            App.log("Puzzle-finger", "mPuzzleBtnWidth=" + mPuzzleBtnWidth);
            App.log("Puzzle-finger", "mEdgeMargin=" + mEdgeMargin);
            App.log("Puzzle-finger", "mBtnMargin=" + mBtnMargin);

			FrameLayout.LayoutParams flparams =
					new FrameLayout.LayoutParams((int) (mPuzzleBtnWidth * 1.5), (int) (mPuzzleBtnWidth * 1.5));
			flparams.gravity = Gravity.TOP | Gravity.LEFT;
			flparams.topMargin = tm;
            App.log("Puzzle", "funnel-tm = " + String.valueOf(flparams.topMargin));
			flparams.leftMargin = lm;
            App.log("Puzzle", "funnel-lm = " + String.valueOf(flparams.leftMargin));

			App.it.mFunnelFinger.setLayoutParams(flparams);

			// Make finger pointer blink
			FrameLayout fingerLayout = mMainView.findViewById(R.id.fingerLayout);
			fingerLayout.setClipChildren(false);
			View view = fingerLayout;
			// Clipping is turned off on every ancestor too, so the finger stays visible where its
			// margins push it past a parent's bounds.
			while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view.getParent();
				viewGroup.setClipChildren(false);
				view = viewGroup;
			}
			fingerLayout.addView(App.it.mFunnelFinger);
			Utils.makeFingerBlink();

			// Locks the grid while the finger points at the first button, keeping that button
			// under it.
			isBlockedScrollView = true;
			toggleScrollView();
		}
	}

	private void toggleScrollView(){
		((ScrollView) findViewById(R.id.scrollView)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return isBlockedScrollView;
			}
		});
	}
}
