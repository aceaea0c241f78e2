/*
 * Shows the daily puzzles of one month of the current pack as a grid of square day buttons, five
 * to a row, inside a scroll view, and opens the gameboard for the day that is tapped. onCreate
 * reads the year and month from the "yearMonth" intent extra and resolves the current pack. It
 * then sizes the buttons from the screen width, builds the title, back and reset controls, fills
 * the grid and scrolls to the row of the last puzzle played. The grid build sets mButtonYPos and
 * foundLastBtn, and setScrollView reads them afterwards, so these calls must run in that order.
 * onResume rebuilds the grid only when App.it.resetPuzzle is set.
 */
package com.telnovel.monkeywrench;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ScreenDailyPuzzleDay extends MWActivity {

	/**
	 * Year parsed from the first field of "yearMonth"; the title bar, reset key and grid lookup
	 * all read it, so it must be set first.
	 */
	private int mYear;

	private int mMonthNum;

    private float mFontSize = 0f;//font size set when the title bar is setup

	/**
	 * Side length in pixels of each square day button, derived once in onCreate from the screen
	 * width.
	 */
	private float mPuzzleBtnWidth;

	private float mBtnMargin;

	private float mEdgeMargin;

	private TableLayout mDailyPuzzleButtonsTable;

	private ScrollView mScrollView;

	private int mScrollTop = 0;

	/**
	 * Width of both the scroll view and the table: five buttons, five margins and a scaled extra
	 * of 11.
	 */
	private int mTableWidth = 0;

	private FrameLayout mMainView;

	private float mScreenWidth;

	int mDensityDPI;

	/**
	 * Id of the last old daily puzzle opened, loaded from prefs; the grid build compares each
	 * button's id with it to find the row to scroll to.
	 */
	private int mLastDPPuzzlePlayed_Id = 0;

	/**
	 * Vertical scroll offset of the row holding the last played puzzle; stays 0 when no button
	 * matches.
	 */
	private int mButtonYPos = 0;

	/**
	 * Set during the grid build when the last played button is found and never set back to false.
	 */
	private boolean foundLastBtn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.log("ScreenDailyPuzzleDay", "onCreate.");
		// Registers this activity as the active screen before any layout work.
		App.it.ActiveScreen = this;

		setContentView(R.layout.layout_daily_puzzle_day);
		App.it.mPuzzleSenderScreen = "ScreenDailyPuzzleDay";
		
		mMainView = (FrameLayout) findViewById(R.id.container);
		
		mScreenWidth = Utils.getDisplayWidth();
		mDensityDPI = getResources().getDisplayMetrics().densityDpi;

		float alternateWidth = Utils.getScreenAlternateWidth(mScreenWidth, mDensityDPI);
		// Screens narrower than the alternate width use narrower edge margins and tighter button
		// gaps.
		mEdgeMargin = mScreenWidth < alternateWidth ? 35 : 40;
		mBtnMargin = mScreenWidth < alternateWidth ? 20 : 30;

		// Example: a 1080 px screen whose alternate width is 1200 gets edge margin 35 and button
		// margin 20. The scroll width is then 1080 - 70 = 1010 and each button is (1010 - 80) / 5
		// = 186, so the table is 930 + 100 + scale(11).
		float mScrollViewWidth = Math.min(mScreenWidth, alternateWidth) - mEdgeMargin * 2;

		mPuzzleBtnWidth = (mScrollViewWidth - (mBtnMargin * 4))/5;
		mTableWidth = (int) (mPuzzleBtnWidth * 5 + mBtnMargin * 5 + Utils.getScaleValue(11));

		// getCurrentPack must run before the grid build, which reads App.it.currentPack.Id.
		// getDPPackMonthYear must run before setupTitleBar, which shows the month and year.
		getCurrentPack();
		getDPPackMonthYear();

		//get last puzzle played id

		mLastDPPuzzlePlayed_Id = App.prefs.getInt("LAST_OLD_DP_PLAYED", 0);

		ImageView theMonkey = (ImageView) findViewById(R.id.monkeyIV);
		// The monkey image is shown only on screens at least 1536 px wide.
		theMonkey.setVisibility(mScreenWidth < 1536 ? View.INVISIBLE : View.VISIBLE);

		setupTitleBar();
		setupBackButton();
		setupResetButton();
		// The scroll view and table are created here because setupDPDayButtons fills the table and
		// setScrollView scrolls the view.
		setupScrollViewAndButtonTable();
		setupDPDayButtons();
		setScrollView();
	}

	@Override
	public void onStart() {
		super.onStart();
		App.log("ScreenDailyPuzzleDay onStart.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.log("ScreenDailyPuzzleDay onPause.");
	}


	@Override
	public void onResume() {
		super.onResume();
		App.log("ScreenDailyPuzzleDay onResume.");

		if (App.it.resetPuzzle) {
			// The flag is cleared before the rebuild, so one reset triggers only one rebuild.
			App.it.resetPuzzle = false;
			setupDPDayButtons();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		App.log("ScreenDailyPuzzleDay", "onBackPressed");
		App.it.mSoundManager.playTap();

		// Clearing the sender screen here means later screens no longer see this screen as the
		// source of the puzzle.
		App.it.mPuzzleSenderScreen = "";

		// go back to DPMonthScreen
		Intent myIntent = new Intent(this, ScreenDailyPuzzleMonth.class);
		startActivity(myIntent);

		finish();
		overridePendingTransition(0, 0);
	}

	
	private void getCurrentPack(){

		// When no pack is loaded, the older daily puzzle packs are searched for the id saved under
		// "currentPackId", defaulting to 1.
		if(App.it.currentPack==null){
			
			//set current pack.
			int currentPack_Id = App.prefs.getInt("currentPackId", 1); 
			Iterator<MWPack> it = App.it.mDatabaseFunctions.getOlderDPPacks().iterator();
		    while (it.hasNext()){
		    	MWPack pack = it.next();
		    	if(pack.Id==currentPack_Id){
		    		App.it.currentPack=pack;
		    		break;
		    	}
		    }
		}
		
		// The resolved pack id is written back, so the same pack is used next time.
		App.prefsEditor.putInt("currentPackId", App.it.currentPack.Id);
		App.prefsEditor.commit();

	}
	
	private void getDPPackMonthYear() {
		Bundle extras = getIntent().getExtras();
		String ymSTR = null;
		if (extras != null) {
			ymSTR = (String) extras.get("yearMonth");
		}

		App.log("yearMonth="+ymSTR);
		// Expects "year,month", e.g. "2014,3" gives mYear 2014 and mMonthNum 3.
		String[] yearMonth = ymSTR.split(",");
		mMonthNum = Integer.parseInt(yearMonth[1]);
		mYear = Integer.parseInt(yearMonth[0]);
		App.log("ScreenDailyPuzzleDay mMonth = "+mMonthNum+"; mYear = "+mYear );
	}
	
	// setup the title bar button
	private void setupTitleBar(){
		
		View goldRule = findViewById(R.id.goldBarV);
		RelativeLayout.LayoutParams scaleParams = (RelativeLayout.LayoutParams) goldRule.getLayoutParams();
		scaleParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		scaleParams.height = Utils.getScaleValue(20);
		goldRule.setLayoutParams(scaleParams);
		
		final Button dpDayPuzzleTitleBtn = (Button) findViewById(R.id.dpDayPuzzleTitleBtn);
		
		scaleParams = (RelativeLayout.LayoutParams) dpDayPuzzleTitleBtn.getLayoutParams();
		scaleParams.width = Utils.getScaleValue(300);
		scaleParams.height = Utils.getScaleValue(50);;
		dpDayPuzzleTitleBtn.setTransformationMethod(null);
		dpDayPuzzleTitleBtn.setPadding(0, -2, 0, 0);
		dpDayPuzzleTitleBtn.setText(Utils.getMonthName(mMonthNum).toUpperCase()+" "+mYear);
		// The title font is 65% of the title button height; the day buttons later use this size
		// divided by 1.5.
		mFontSize = scaleParams.height * 0.65f;
		dpDayPuzzleTitleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
		dpDayPuzzleTitleBtn.setTypeface(Typeface.createFromAsset(getAssets(),"BlueOxSans-Bold.ttf"));
		dpDayPuzzleTitleBtn.setPaintFlags( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		dpDayPuzzleTitleBtn.setLayoutParams(scaleParams);
		dpDayPuzzleTitleBtn.setSoundEffectsEnabled(false);

	}
	
	//back button
	private void setupBackButton(){
		final ImageButton backBtn = (ImageButton) findViewById(R.id.dpDayPuzzleBackBtn);
		RelativeLayout.LayoutParams scaleParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
		scaleParams.width = Utils.getScaleValue(50);
		scaleParams.height = Utils.getScaleValue(60);
		backBtn.setLayoutParams(scaleParams);
		backBtn.setSoundEffectsEnabled(false);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is dimmed for 100 ms as feedback, then restored before going back.
				backBtn.setAlpha(0.5f);
				App.it.mHandler.postDelayed(new Runnable(){   
					public void run() {
						backBtn.setAlpha(1f);
						onBackPressed();
				    }}, 100); 			
			}
		});
	}
	
	//reset button
	private void setupResetButton(){
		final ImageButton dpDayResetBtn = (ImageButton) findViewById(R.id.dpDayPuzzleResetBtn);
		RelativeLayout.LayoutParams scaleParams = (RelativeLayout.LayoutParams) dpDayResetBtn.getLayoutParams();
		scaleParams.width = Utils.getScaleValue(50);
		scaleParams.height = Utils.getScaleValue(50);
		dpDayResetBtn.setLayoutParams(scaleParams);
		dpDayResetBtn.setSoundEffectsEnabled(false);
		
		// The same year and two-digit month form, captured once for the reset popup.
		String mm = "";
		if(mMonthNum<10)
			mm = "0"+String.valueOf(mMonthNum);
		else
			mm = String.valueOf(mMonthNum);
		
		// mm is a String, so this concatenates rather than adds: year 2014 and month 3 give
		// "201403".
		final String month = mYear + mm;
		
		dpDayResetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.it.mSoundManager.playTap();
				dpDayResetBtn.setAlpha(0.5f);
				App.it.mHandler.postDelayed(new Runnable(){   
					public void run() {
						dpDayResetBtn.setAlpha(1f);
						Intent myIntent = new Intent(ScreenDailyPuzzleDay.this, PopupResetPack.class);
						myIntent.putExtra("month", month);
						startActivity(myIntent);
						overridePendingTransition(0, 0);
				    }}, 100); 
			}
		});
	}
	
	private void setupScrollViewAndButtonTable(){
		// The scroll view starts 70 scaled units down, below the title bar.
		mScrollTop = Utils.getScaleValue(70);
		
		// setup Scroll View 
		mScrollView = new ScrollView(this);
		// The view is added to the FrameLayout first so that getLayoutParams returns FrameLayout
		// params for the cast below.
		mMainView.addView(mScrollView);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
		flp.width = mTableWidth;
		flp.height = FrameLayout.LayoutParams.MATCH_PARENT;;
		flp.gravity = Gravity.CENTER_HORIZONTAL;
		flp.setMargins(0, mScrollTop, 0, Utils.getScaleValue(15));
		mScrollView.setLayoutParams(flp);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
		
		// setup Daily Puzzle Buttons Table 
		mDailyPuzzleButtonsTable = new TableLayout(this);
		// ScrollView is a FrameLayout, so the table receives FrameLayout params, which are cast
		// here.
		mScrollView.addView(mDailyPuzzleButtonsTable);
		flp = (FrameLayout.LayoutParams) mDailyPuzzleButtonsTable.getLayoutParams();
		flp.width = mTableWidth;
		mDailyPuzzleButtonsTable.setLayoutParams(flp);
	}
	
	private void setupDPDayButtons(){
		App.log("ScreenDailyPuzzleDay", "setupDPDayButtons.");
		
		
		// Buttons are square, using the same value for width and height.
		int btnWidth = (int) (mPuzzleBtnWidth);
		int btnHeight = (int) (mPuzzleBtnWidth);
		int topMargin = (int) (mBtnMargin);
		int rightMargin = (int) (mBtnMargin);
		float levelTitleFontSize = (int) (mFontSize/1.5);
		float levelTitleWidth = btnWidth;
		int levelStatusWidth = btnWidth/2;
		
		// Clearing old rows keeps a rebuild from onResume from adding a second copy of the grid.
		mDailyPuzzleButtonsTable.removeAllViews();
		
		
		
		// The month is zero-padded to two digits, so 3 becomes "03"; the pack/month lookup is
		// passed the year and month, e.g. "201403".
		String mm = "";
		if(mMonthNum<10)
			mm= "0"+String.valueOf(mMonthNum);
		else
			mm= String.valueOf(mMonthNum);
		
		// Each list entry is a one-entry map from puzzle id to a "name-status" string.
		ArrayList<HashMap<Integer,String>> puzdata = App.it.mDatabaseFunctions.getDPPuzzleIdsForPackAndMonth(App.it.currentPack.Id,mYear + mm);
		
		int buttonsCount = puzdata.size();
		// Rows are count/5 rounded up: 12 puzzles give 3 rows, 10 give 2, and an empty list gives
		// none.
		int rows = (Utils.mod(buttonsCount, 5)==0?buttonsCount/5:buttonsCount/5+1);
		int currentPlace = 0;
		
		HashMap<Integer,String> idToDayStatus;
		
		for(int y=0; y<rows; y++){
			
			TableRow newRow=new TableRow(this);
			TableLayout.LayoutParams lp=new TableLayout.LayoutParams();
			mDailyPuzzleButtonsTable.addView(newRow, lp);
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mDailyPuzzleButtonsTable.getLayoutParams();
			flp.setMargins(0, Utils.getScaleValue(13), 0, 0);
			
			for (int i=0; i<5; i++){ 
				// The last row may hold fewer than five buttons.
				if (currentPlace < buttonsCount) {
					LayoutInflater inflater = getLayoutInflater();  
					FrameLayout inflatedLayout= (FrameLayout) inflater.inflate(R.layout.daily_puzzle_button, null, false);
					FrameLayout puzzle_btn = (FrameLayout) inflatedLayout.findViewById(R.id.daily_puzzle_button);
					puzzle_btn.setSoundEffectsEnabled(false);
					  
					newRow.addView(puzzle_btn,new TableRow.LayoutParams());
					TableRow.LayoutParams scaleParams = (TableRow.LayoutParams) puzzle_btn.getLayoutParams();
					scaleParams.width = btnWidth;
					scaleParams.height = btnHeight;
					// Each button gets a left margin and a bottom margin of mBtnMargin, whatever
					// the variable names say.
					scaleParams.setMargins(rightMargin, 0, 0, topMargin);
					puzzle_btn.setLayoutParams(scaleParams);
					
					String puzzleId = "";
					String dayName = "";
					int puzzleStatus = 0;
					idToDayStatus =  puzdata.get(currentPlace);
					// A one-entry HashMap prints as "{key=value}", e.g. "{57=3-1}" gives id "57",
					// day name "3" and status 1.
					String pairText = String.valueOf(idToDayStatus);
					
					// "{id=name-status}" -> id, name-status
					pairText = pairText.replace("{", "");
					pairText = pairText.replace("}", "");
					// pairParts[0] is the puzzle id and pairParts[1] is "name-status". Neither part may
					// contain '=' or the split goes wrong.
					String[] pairParts = pairText.split("=");
					puzzleId = pairParts[0];
					puzzleStatus = getStatusCode(pairParts[1]);
					dayName = getDayName(pairParts[1]);
				
					TextView daily_puzzle_button_title = (TextView) puzzle_btn.findViewById(R.id.daily_puzzle_button_title);
					daily_puzzle_button_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelTitleFontSize);
					FrameLayout.LayoutParams titleLP = (FrameLayout.LayoutParams) daily_puzzle_button_title.getLayoutParams();
					titleLP.width = (int) levelTitleWidth;
					daily_puzzle_button_title.setLayoutParams(titleLP);
					daily_puzzle_button_title.setText(dayName);
					daily_puzzle_button_title.setTypeface(App.typefaceReg);
					daily_puzzle_button_title.setPaintFlags( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
					
					TextView daily_puzzle_button_price = (TextView) puzzle_btn.findViewById(R.id.daily_puzzle_button_price);
					daily_puzzle_button_price.setText(""); 
					
					TextView dpStatusTV = (TextView) puzzle_btn.findViewById(R.id.daily_puzzle_button_status);
					dpStatusTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleParams.height/5);
					dpStatusTV.setTypeface(Typeface.createFromAsset(getAssets(),"BlueOxSans-Bold.ttf"));
					dpStatusTV.setPaintFlags( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
					dpStatusTV.setText("");
					// Not-started puzzles show no mark. Complete puzzles show a check (the
					// square-root sign) and any other status shows an ellipsis.
					if(puzzleStatus!=Consts.StatusNotStarted)
						dpStatusTV.setText((puzzleStatus==Consts.StatusComplete?"\u221A":"\u2026" ));
					titleLP = (FrameLayout.LayoutParams) dpStatusTV.getLayoutParams();
					titleLP.width = levelStatusWidth;
					// The status margins scale with the button: a 186 px button gets 23 right and
					// 15 bottom.
					titleLP.rightMargin = scaleParams.height/8;
					titleLP.bottomMargin = scaleParams.height/12;;
					dpStatusTV.setLayoutParams(titleLP);
					

					
					if( Integer.parseInt(puzzleId) == mLastDPPuzzlePlayed_Id){
						foundLastBtn = true;
						// The row offset is y times (button height + two margins): row 2 with
						// height 186 and margin 20 gives 452.
						mButtonYPos = ( topMargin * 2 + btnHeight) * y; 
					}
					
					// The tag holds the puzzle id string that the click listener parses and passes
					// to the gameboard.
					puzzle_btn.setTag(pairParts[0]);
					puzzle_btn.setOnClickListener(dpDayClickListener);
										
					
					currentPlace++;
				}
			}
		}
	}

	// status code is the part after '-'
	private int getStatusCode(String dayStatus){
		String[] parts = dayStatus.split("-");
		// "3-1" gives 1; a value with no '-' makes parts[1] throw ArrayIndexOutOfBoundsException.
		return Integer.parseInt(parts[1]);
	}
	
	// day name is the part before '-'
	private String getDayName(String dayStatus){
		String[] parts = dayStatus.split("-");
		return parts[0];
	}
	
	private void setScrollView() {

		try {
			if(foundLastBtn){
	            // The scroll is posted to the view's queue, so it runs after onCreate returns and
	            // the new table has been laid out.
	            mScrollView.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	mScrollView.scrollTo(0, mButtonYPos);
	                }
	            }, 0);
			}
			
		} catch (Exception e) {
			// Any exception while posting is logged with the id that was being sought, instead of
			// crashing the screen.
			App.log("ScreenDailyPuzzleDay","scroll view exception mLastDPPuzzlePlayed_Id="+mLastDPPuzzlePlayed_Id+" with exception="+e);
		}
	}
	
	private View.OnClickListener dpDayClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			
			v.setSoundEffectsEnabled(true);
			App.it.mSoundManager.playTap();
			
			TextView title = (TextView) v.findViewById(R.id.daily_puzzle_button_title);
			// The month and the day title are padded to two digits: month 3 with title "7" gives
			// "20140307" for 2014.
			String mm = String.valueOf(mMonthNum).length()==1?"0"+String.valueOf(mMonthNum):String.valueOf(mMonthNum);
			String dd = title.getText().toString().length()==1?"0"+title.getText().toString():title.getText().toString();
			String yyyyMMdd = String.valueOf(mYear)+mm+dd;
			
			App.it.currentPuzzleNumber = yyyyMMdd;
			// The tapped id is saved under "LAST_OLD_DP_PLAYED", so the next instance of this
			// screen scrolls to it.
			mLastDPPuzzlePlayed_Id = Integer.parseInt(v.getTag().toString());
			App.prefsEditor.putInt("LAST_OLD_DP_PLAYED", mLastDPPuzzlePlayed_Id);
			App.prefsEditor.commit();
			v.setAlpha(0.5f);
			App.it.mHandler.postDelayed(new Runnable(){   
				public void run() {  
					v.setAlpha(1f);
					// Scrolling is disabled during the 100 ms delay before the gameboard opens.
					ToggleScrollView(false);
					Intent myIntent = new Intent(ScreenDailyPuzzleDay.this, ScreenGameboard.class);
					// The gameboard receives "packId,puzzleId", taking the puzzle id from the
					// button tag.
					myIntent.putExtra("packAndpuzzleID", App.it.currentPack.Id+","+v.getTag().toString());
					startActivity(myIntent);

					
					
					// This screen finishes after launching the gameboard, so a later return builds
					// a new instance that reads the saved id.
					finish();
					overridePendingTransition(0, 0);//turn off transitions
			    }}, 100); 
			
			
		}
	};
	
	private void ToggleScrollView(boolean switcher){
		// Enables or disables touch scrolling of the day grid.
		mScrollView.setEnabled(switcher);
	}


}
