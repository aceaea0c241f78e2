/*
 * Builds a scrollable two-column grid of 30 daily-puzzle buttons (15 rows of two), starting three
 * days before today and stepping back one day per button. Each button's tag is its date as a
 * yyyyMMdd integer. A tap stores that id as the last played one, then opens the game board at once
 * or, if the puzzle is not downloaded, shows a wait wrench and asks DailyPuzzle to fetch it.
 * goToGameBoard and dailyPuzzleResponse open the board or show an error popup, and both remove the
 * wrench. On create and resume the grid is rebuilt and scrolled to the row holding the saved
 * puzzle.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScreenLast30DaysMenu extends MWActivity {

  private FrameLayout mMainView;
  private TableLayout mDailyPuzzleButtonsTable;
  private ScrollView mScrollView;
  private float screenWidth;
  private int mLastOldPlayed_Id = 0; // Id of the last old puzzle played from this menu
  private int mScrollTop;
  /**
   * Two 225-unit buttons plus their two 3-unit left margins, so the table fits exactly the buttons
   * built in buildDailyPuzzleButtons.
   */
  private int mTableWidth = (Utils.getScaleValue(225) * 2) + (Utils.getScaleValue(3) *2);
  private int mButtonYPos = 0;     // The Y position of the button we are trying to find
  /**
   * Set in buildDailyPuzzleButtons and used there to work out the row offset for scrolling.
   */
  private int mButtonHeight;
  private int mTopMargin;
  /**
   * Set by setupTitleBar; buildDailyPuzzleButtons derives its font sizes from it, so the title bar
   * must be set up first.
   */
  private float mFontSize = 0;
  /**
   * True only if the last rebuild found a button matching mLastOldPlayed_Id; setScrollView scrolls
   * only then.
   */
  private boolean foundLastBtn = false;
  private LinearLayout mDPPuzzleLayout;
  /**
   * Passed to Utils.createWaitWrench; nothing in this class changes it.
   */
  private float mScale = 1;
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.log("ScreenLast30DaysMenu onCreate");
    
    App.it.ActiveScreen = this;
    // set layout
    setContentView(R.layout.layout_last_30_days_menu);
    
    mMainView = (FrameLayout) findViewById(R.id.container);
    mDPPuzzleLayout = (LinearLayout) findViewById(R.id.dpBtnsLL);
    screenWidth = Utils.getDisplayWidth();
    // Defaults to 0, which matches no button because every id is an eight-digit date.
    mLastOldPlayed_Id = App.prefs.getInt("LAST_OLD_PLAYED", 0);
    ImageView monkeyIV = (ImageView) findViewById(R.id.monkeyIV);
    // The monkey image is shown only when the display is at least 1536 pixels wide.
    monkeyIV.setVisibility(screenWidth < 1536 ? View.INVISIBLE : View.VISIBLE);
    
    // Order matters: the table must exist before buttons are added, and setupTitleBar sets
    // mFontSize before buildDailyPuzzleButtons reads it.
    setupScrollViewAndButtonTable();
    setupTitleBar();
    setupBackButton();
    buildDailyPuzzleButtons();
    
    setScrollView();
  }

  public void onStart(){
    super.onStart();
    App.log("ScreenLast30DaysMenu onStart");  
  }
  
  public void onResume(){
    super.onResume();
    App.log("ScreenLast30DaysMenu onResume");
      // update stats after leaving menu
      buildDailyPuzzleButtons();
      setScrollView();
      
      App.it.wasPaused = false;
  }
  
  public void onBackPressed(){
    super.onBackPressed();
    App.log("ScreenLast30DaysMenu", "onBackPressed");
    
    App.it.mSoundManager.playTap();
    
    // Back always goes to ScreenDailyPuzzleMenu and finishes this screen; the 0,0 transition turns
    // off the switch animation.
    startActivity(new Intent(this, ScreenDailyPuzzleMenu.class));
    finish();
    
    overridePendingTransition(0, 0);
  }
  
  public void onStop(){
    super.onStop();  
    App.log("ScreenLast30DaysMenu onStop");
  }
  
  private void setupScrollViewAndButtonTable(){
    
    mScrollTop = Utils.getScaleValue(70);
    mScrollView = new ScrollView(this);
    // Adding the scroll view to the FrameLayout gives it FrameLayout params, which makes the cast
    // below valid.
    mMainView.addView(mScrollView);
    FrameLayout.LayoutParams llp;
    llp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
    llp.width = mTableWidth;
    llp.height = FrameLayout.LayoutParams.MATCH_PARENT;
    llp.gravity = Gravity.CENTER_HORIZONTAL;
    llp.setMargins(0, mScrollTop, 0, Utils.getScaleValue(15));
    mScrollView.setLayoutParams(llp);
    
    mScrollView.setVerticalScrollBarEnabled(false);
    mScrollView.setHorizontalScrollBarEnabled(false);
    
    mDailyPuzzleButtonsTable = new TableLayout(this);
    mScrollView.addView(mDailyPuzzleButtonsTable);
    // just set width in this TableLayout (will keep centered)
    llp = (FrameLayout.LayoutParams) mDailyPuzzleButtonsTable.getLayoutParams();
    llp.width = mTableWidth;
    mDailyPuzzleButtonsTable.setLayoutParams(llp);
    
  }
  
  private void setupTitleBar(){
    // resize and style gold bar
    View v = this.findViewById(R.id.goldBarV);
    RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) v.getLayoutParams();
    rllp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    rllp.height = Utils.getScaleValue(20);
    v.setLayoutParams(rllp);
    
    // resize and style title button
    Button packTitleBtn = (Button)findViewById(R.id.packTitleBtn);
    rllp = (RelativeLayout.LayoutParams) packTitleBtn.getLayoutParams();
    rllp.width = Utils.getScaleValue(300);
    rllp.height = Utils.getScaleValue(50);
    // Clearing the transformation method stops the button from showing its text in all caps.
    packTitleBtn.setTransformationMethod(null);
    packTitleBtn.setPadding(0, -2, 0, 0);

    // Font size is 65% of the button height in pixels, e.g. a 50-pixel height gives 32.5.
    mFontSize = rllp.height * 0.65f;
    packTitleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rllp.height * 0.65f);
    packTitleBtn.setTypeface(Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf"));
    packTitleBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    packTitleBtn.setLayoutParams(rllp);
    
    packTitleBtn.setSoundEffectsEnabled(false);
    
  }
  
  private void setupBackButton(){
    final ImageButton last30BackBtn = (ImageButton)findViewById(R.id.last30BackBtn);
    RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) last30BackBtn.getLayoutParams();
    rllp.width = Utils.getScaleValue(50);
    rllp.height = Utils.getScaleValue(60);
    last30BackBtn.setLayoutParams(rllp);
    last30BackBtn.setSoundEffectsEnabled(false);
    last30BackBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button dims to half opacity and, 100 ms later, is restored before onBackPressed
        // runs, so the press is visible; onBackPressed plays the tap sound.
        last30BackBtn.setAlpha(0.5f);          
        
        App.it.mHandler.postDelayed(new Runnable(){
          @Override
          public void run(){
            last30BackBtn.setAlpha(1f);
            onBackPressed();
          }
        }, 100);
      }
    }); 
  }
  
  private String getDPPuzzleID(Calendar cal){
    // Date format yyyyMMdd
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    return dateFormatter.format(cal.getTime());    
  }
  
  private String getDisplayDate(Calendar cal){
    // Date format like "Monday, Jan 05"
    SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, MMM dd", Locale.ENGLISH);
    return dateFormatter.format(cal.getTime());    
  }
  
  private View.OnClickListener dpClickListener = new View.OnClickListener(){

    @Override
    public void onClick(View v) {
      v.setSoundEffectsEnabled(true);
      App.it.mSoundManager.playTap();
      // The tag is the Integer set in buildDailyPuzzleButtons.
      final int puzzleId = (Integer) v.getTag();
      mLastOldPlayed_Id = puzzleId;
      // Save value in preferences so when we get back we can scroll to the one we just played
      App.prefsEditor.putInt("LAST_OLD_PLAYED", mLastOldPlayed_Id);
      // commit writes synchronously, so the value is stored before this screen is finished.
      App.prefsEditor.commit(); 
      
      int status = App.it.mDatabaseFunctions.getPuzzleStatus(puzzleId, -1);      
      if (status == Consts.StatusNotDownloaded){
        // go out to the server and get the puzzle
        App.log("ScreenLast30DaysMenu  getting daily puzzle " + String.valueOf(puzzleId) + " from server");
        // Scrolling is disabled while fetching; dailyPuzzleResponse enables it again.
        ToggleScrollView(false);
        Utils.createWaitWrench(mMainView, mScale);
        // The 100 ms delay runs the fetch after this click returns, so the wait wrench added above
        // is already in place.
        App.it.mHandler.postDelayed(new Runnable(){
          @Override
          public void run(){
            DailyPuzzle.getDailyPuzzle(String.valueOf(puzzleId), ScreenLast30DaysMenu.this, false);
            
          }
        }, 100);
      }
      else{
        // open puzzle in the game board       
        showDailyPuzzle(puzzleId);
      }
    }
    
  };
  
  
  private void buildDailyPuzzleButtons(){
    // add a bunch of puzzle button containers to a table
    App.log("ScreenLast30DaysMenu buildDailyPuzzleButtons");
    // Clearing first keeps repeat calls from onResume from appending a second set of rows.
    mDailyPuzzleButtonsTable.removeAllViews();
    foundLastBtn = false;
    Calendar cal = Calendar.getInstance();   
    // last 30 days menu starts three days ago
    cal.add(Calendar.DAY_OF_MONTH, -3);
    String calString = getDPPuzzleID(cal);
    int puzzleId = Integer.parseInt(calString);
    String puzzleName = getDisplayDate(cal);
    
    int lMargin = Utils.getScaleValue(3);
    mTopMargin = Utils.getScaleValue(5);
    int w = Utils.getScaleValue(225);
    mButtonHeight = Utils.getScaleValue(75);
    // Sizes are truncated to whole pixels, e.g. mFontSize 32.5 gives 21 for titles and 16 for
    // status.
    float fontSize = (int)(mFontSize / 1.5);
    float statusFontSize = (int)(mFontSize / 2f);
    int statusContainerW = w / 2;
    
    
    // 15 rows of 2 buttons cover 30 consecutive days.
    for (int i=0; i < 15; i++){
      TableRow row = new TableRow(this);
      
      mDailyPuzzleButtonsTable.addView(row, new TableLayout.LayoutParams());
      
      for (int col=0; col<2; col++){       
      
        // inflate a new puzzle button
        LayoutInflater mInflater = getLayoutInflater();
        FrameLayout fl = (FrameLayout) mInflater.inflate(
            R.layout.daily_puzzle_button, null, false);
        
        FrameLayout dpFL = (FrameLayout) fl.findViewById(R.id.daily_puzzle_button);
        
        // add the puzzle button to the row
        row.addView(dpFL, new TableRow.LayoutParams());

        // set puzzle button parameters
        TableRow.LayoutParams tlp = (TableRow.LayoutParams) dpFL.getLayoutParams();
        tlp.width = w;
        tlp.height = mButtonHeight;
        tlp.setMargins(lMargin, mTopMargin, 0, mTopMargin);
        dpFL.setLayoutParams(tlp);
        
        // set title
        TextView dp_puzzle_button_title = (TextView) dpFL.findViewById(R.id.daily_puzzle_button_title);
        dp_puzzle_button_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) dp_puzzle_button_title.getLayoutParams();
        fllp.width = w;
        dp_puzzle_button_title.setLayoutParams(fllp);
        dp_puzzle_button_title.setText(puzzleName);
        dp_puzzle_button_title.setTypeface(App.typefaceReg);
        dp_puzzle_button_title.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        
        // clear the price for the puzzle
        TextView dp_puzzle_button_price = (TextView) dpFL.findViewById(R.id.daily_puzzle_button_price);
        dp_puzzle_button_price.setText("");
        
        // get and use the status for the puzzle
        TextView dp_puzzle_button_status = (TextView) dpFL.findViewById(R.id.daily_puzzle_button_status);
        dp_puzzle_button_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusFontSize);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) dp_puzzle_button_status.getLayoutParams();
        flp.width = statusContainerW;
        dp_puzzle_button_status.setLayoutParams(flp);
      
        // Must follow the title text-size call, because setButtonStatus sizes the status from the
        // title's text size.
        setButtonStatus(dpFL, calString);
        
        // store the puzzleId in the button
        dpFL.setTag(puzzleId);
        dpFL.setSoundEffectsEnabled(false);
        dpFL.setOnClickListener(dpClickListener);
  
        // Remember the position of the button of the last played puzzle so we can scroll to it
        if (puzzleId == mLastOldPlayed_Id){
          foundLastBtn = true;
          // Both buttons in a row give the same offset, e.g. height 75 and margin 5 on row 4 give
          // (75 + 10) × 4 = 340.
          mButtonYPos = (mButtonHeight + (mTopMargin * 2)) * i;
        }
        
        // go to the previous day
        cal.add(Calendar.DAY_OF_MONTH, -1);
        calString = getDPPuzzleID(cal);
        puzzleId = Integer.parseInt(calString);
        puzzleName = getDisplayDate(cal);
      }    // end of inner buttons on row
    }  // end of button rows
    
    Utils.addSpaceRow(mMainView, mDailyPuzzleButtonsTable, 15);
    
  }
  
  private void setButtonStatus(FrameLayout fl, String puzzleId){
    // Get status from database
    int status = App.it.mDatabaseFunctions.getPuzzleStatus(Integer.parseInt(puzzleId), -1);
    
    TextView dpTV = (TextView) fl.findViewById(R.id.daily_puzzle_button_title);
    TextView statusTV = (TextView) fl.findViewById(R.id.daily_puzzle_button_status);
    // Status text starts at 75% of the title size, truncated to whole pixels.
    float fontSize = (int) (dpTV.getTextSize() * 0.75);
    statusTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    statusTV.setPadding(0, 0, Utils.getScaleValue(4), Utils.getScaleValue(3));
    
    // Set the button status text        
    if (status == Consts.StatusNotStarted || status == Consts.StatusNotDownloaded){
      // not started or not downloaded: no status shown
      if (status == Consts.StatusNotStarted && status != Consts.StatusNotDownloaded){
        statusTV.setText("");
      }
    }
    else{
      // show puzzle status on the button
      String statusStr;
      // Complete puzzles show a square-root sign; any other started status shows an ellipsis.
      if (status == Consts.StatusComplete){
        statusStr = "\u221A";
      }
      else{
        statusStr = "\u2026";
      }
      
      Typeface tf = Typeface.createFromAsset(getAssets(), "BlueOxSans-Bold.ttf");
      statusTV.setText(statusStr);
      statusTV.setTypeface(tf);
      // Shown marks use the full title size, replacing the 75% set above.
      statusTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) dpTV.getTextSize());
    }
    statusTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
  }
  
  private void setScrollView() {
    // scroll to position of last played daily puzzle
    try {
      if (foundLastBtn){
        // The scroll is posted to the view's queue instead of run at once, so it happens after the
        // rows just added have been handed to layout.
        mScrollView.postDelayed(new Runnable(){
          public void run(){
            mScrollView.scrollTo(0, mButtonYPos);
          }
        }, 0);
      }

    } catch (Exception e) {
      App.log("ScreenLast30DaysMenu",
          "scroll view exception mLastOldPlayed_Id=" + mLastOldPlayed_Id
              + " with exception=" + e);
    }
  }

  private void ToggleScrollView(boolean state) {
    mScrollView.setEnabled(state);

  }
  
  /**
   * The game board gets "-1," followed by the puzzle id, and this screen is finished so it is not
   * kept behind the board.
   */
  private void showDailyPuzzle(int puzzleId){
    App.it.mPuzzleSenderScreen = "ScreenLast30DaysMenu";
    Intent intent = new Intent(this, ScreenGameboard.class);
    
    intent.putExtra("packAndpuzzleID", "-1," + String.valueOf(puzzleId));
    startActivity(intent);
    finish();
    overridePendingTransition(0, 0);
  }
  
  
  public void goToGameBoard(String serialDate) {
    App.log("ScreenLast30DaysMenu", "DailyPuzzle success");
    App.it.mPuzzleSenderScreen = "ScreenLast30DaysMenu"; 
    App.log("ScreenLast30DaysMenu serialDate"+serialDate);
    Intent intent = new Intent(this, ScreenGameboard.class);
    intent.putExtra("packAndpuzzleID", "-1," + serialDate);
    startActivity(intent);
    finish();
    overridePendingTransition(0, 0);
    // The wait wrench is removed after the game board is started.
    Utils.removeWaitWrench(mMainView);
    
  }

  public void dailyPuzzleResponse(String message, String serialDate) {
    ToggleScrollView(true);
    
    Intent i = new Intent(this, PopupGeneric.class);
    i.putExtra("popupTitle", "");
    // Any "ERROR: " prefix is removed before the message is shown; this screen stays open behind
    // the popup.
    i.putExtra("popupMessage", message.replace("ERROR: ", ""));
    startActivity(i);
    overridePendingTransition(0, 0);
    // Remove a loading pinwheel if we have one
    Utils.removeWaitWrench(mMainView);
  }

  
}
