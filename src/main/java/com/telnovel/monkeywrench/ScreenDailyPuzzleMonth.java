/*
 * Shows the older months of the current daily-puzzle pack as a grid of tappable buttons, two per
 * row, each with a month title and a progress mark. onCreate resolves the current pack, from
 * App.it.currentPack or the saved "currentPackId" preference, then sizes the title bar, back and
 * reset buttons and builds the month grid. setupTitleBar sets mFontSize, which the month titles
 * use, so it must run before setupDPMonthButtons. Tapping a month dims it for 100 ms, then opens
 * ScreenDailyPuzzleDay with a "year,month" extra and finishes this screen. The reset button opens
 * PopupResetPack, and onResume rebuilds the grid when App.it.resetPuzzle is set.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenDailyPuzzleMonth extends MWActivity{

    /**
     * Display width from Utils; it is only used to decide whether the monkey image is shown.
     */
    private float mScreenWidth;
    /**
     * Title font size in pixels, set by setupTitleBar; it stays 0 until then, which would make the
     * month titles zero-sized.
     */
    private float mFontSize=0;
    private FrameLayout mMainView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        App.log("ScreenDailyPuzzleMonth onCreate");
        App.it.ActiveScreen = this;

        setContentView(R.layout.layout_daily_puzzle_month);
        mMainView = (FrameLayout)findViewById(R.id.container);

        mScreenWidth = Utils.getDisplayWidth();

        // Must run before setupTitleBar and setupDPMonthButtons, because both read
        // App.it.currentPack.
        getCurrentPack();
        ImageView monkeyIV = (ImageView)findViewById(R.id.monkeyIV);
        // INVISIBLE rather than GONE keeps the image's layout space on narrow displays, so the
        // other views do not shift.
        monkeyIV.setVisibility((mScreenWidth < 1536)?View.INVISIBLE:View.VISIBLE);

        setupTitleBar();
        setupBackButton();
        setupResetButton();

        setupDPMonthButtons();
    }

    @Override
    public void onStart(){
        super.onStart();
        App.log("ScreenDailyPuzzleMonth onStart");
    }

    @Override
    public void onResume(){
        super.onResume();
        App.log("ScreenDailyPuzzleMonth onResume");
        // The flag is cleared before the grid is rebuilt, so one reset causes only one rebuild.
        if (App.it.resetPuzzle){
            App.it.resetPuzzle = false;
            setupDPMonthButtons();
        }
    }

    @Override
    public void onBackPressed(){
        // After the default back handling, this starts ScreenDailyPuzzleMenu explicitly, finishes
        // this screen and turns off the transition animation.
        super.onBackPressed();
        App.log("ScreenDailyPuzzleMonth","onBackPressed");

        App.it.mSoundManager.playTap();
        startActivity(new Intent(ScreenDailyPuzzleMonth.this, ScreenDailyPuzzleMenu.class));
        finish();
        overridePendingTransition(0, 0);

    }

    @Override
    public void onStop(){
        super.onStop();
        App.log("ScreenDailyPuzzleMonth onStop");

    }

    /**
     * Resolves the current pack and always writes its Id back to preferences. If none is in
     * memory, it takes the pack whose Id matches the saved id, or 1 if none is saved. A matching
     * pack must exist, because the write dereferences App.it.currentPack.
     */
    private void getCurrentPack(){
        if (App.it.currentPack == null){
            int currPackID = App.prefs.getInt("currentPackId",1);
            for (MWPack thisPack : App.it.mDatabaseFunctions.getPacks()){
                if (thisPack.Id == currPackID){
                    App.it.currentPack = thisPack;
                    break;
                }
            }
            App.prefsEditor.putInt("currentPackId", App.it.currentPack.Id);
            App.prefsEditor.commit();
        }else{
            App.prefsEditor.putInt("currentPackId", App.it.currentPack.Id);
            App.prefsEditor.commit();
        }
    }

    private void setupTitleBar(){
        View goldBarV = findViewById(R.id.goldBarV);
        RelativeLayout.LayoutParams goldBarVParams = (RelativeLayout.LayoutParams)goldBarV.getLayoutParams();
        goldBarVParams.width = LayoutParams.MATCH_PARENT;
        goldBarVParams.height = Utils.getScaleValue(20);
        goldBarV.setLayoutParams(goldBarVParams);

        Button dpMonthTitleBtn = (Button)findViewById(R.id.dpMonthTitleBtn);
        RelativeLayout.LayoutParams dpMonthTitleBtnParams = (RelativeLayout.LayoutParams)dpMonthTitleBtn.getLayoutParams();
        dpMonthTitleBtnParams.width = Utils.getScaleValue(300);
        dpMonthTitleBtnParams.height = Utils.getScaleValue(50);
        // Removing the transformation method drops any default text transformation, so the title
        // shows exactly the upper-cased pack name set below.
        dpMonthTitleBtn.setTransformationMethod(null);
        dpMonthTitleBtn.setPadding(0,-2,0,0);
        dpMonthTitleBtn.setText(App.it.currentPack.Name.toUpperCase());
        // For example, if Utils.getScaleValue(50) returns 50, the title is 32.5 px. Month titles
        // later get (int)(32.5/1.5) = 21 px.
        mFontSize = dpMonthTitleBtnParams.height * .65f;
        dpMonthTitleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,dpMonthTitleBtnParams.height*.65f);
        dpMonthTitleBtn.setTypeface(Typeface.createFromAsset(getAssets(),"BlueOxSans-Bold.ttf"));
        dpMonthTitleBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        dpMonthTitleBtn.setLayoutParams(dpMonthTitleBtnParams);
        dpMonthTitleBtn.setSoundEffectsEnabled(false);


    }
    private void setupBackButton(){
        final ImageButton dpMonthBackBtn = (ImageButton)findViewById(R.id.dpMonthBackBtn);
        RelativeLayout.LayoutParams dpMonthBackBtnParams = (RelativeLayout.LayoutParams)dpMonthBackBtn.getLayoutParams();
        dpMonthBackBtnParams.width = Utils.getScaleValue(50);
        dpMonthBackBtnParams.height = Utils.getScaleValue(60);
        dpMonthBackBtn.setLayoutParams(dpMonthBackBtnParams);

        dpMonthBackBtn.setSoundEffectsEnabled(false);
        dpMonthBackBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Dims the button for 100 ms as press feedback. No tap sound is played here
                // because onBackPressed plays it.
                dpMonthBackBtn.setAlpha(0.5f);

                App.it.mHandler.postDelayed (new Runnable(){
                    @Override
                    public void run() {
                        dpMonthBackBtn.setAlpha(1.0f);
                        onBackPressed();
                    }
                },100);
            }
        });
    }

    private void setupResetButton(){
        final ImageButton dpMonthResetBtn = (ImageButton)findViewById(R.id.dpMonthResetBtn);
        RelativeLayout.LayoutParams dpMonthResetBtnParams = (RelativeLayout.LayoutParams)dpMonthResetBtn.getLayoutParams();
        dpMonthResetBtnParams.width = Utils.getScaleValue(50);
        dpMonthResetBtnParams.height = Utils.getScaleValue(50);
        dpMonthResetBtn.setLayoutParams(dpMonthResetBtnParams);

        dpMonthResetBtn.setSoundEffectsEnabled(false);
        dpMonthResetBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Same feedback pattern as the back button: tap sound, half alpha, then after 100
                // ms restore alpha and open the reset popup with no animation.
                App.it.mSoundManager.playTap();
                dpMonthResetBtn.setAlpha(0.5f);
                App.it.mHandler.postDelayed (new Runnable(){
                    @Override
                    public void run() {
                        dpMonthResetBtn.setAlpha(1.0f);
                        Intent myIntent = new Intent(ScreenDailyPuzzleMonth.this, PopupResetPack.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                    }
                },100);
            }
        });
    }

    /**
     * Rebuilds the month grid from scratch, so it can run both from onCreate and after a reset.
     * Each month string from the database becomes one inflated button, tagged with its year and
     * month.
     */
    private void setupDPMonthButtons(){
        // Constants for Daily Puzzle Buttons
        // height of buttons = 75 + 10 top margin, scaled
        int buttonWidth = Utils.getScaleValue(225);
        int buttonHeight = Utils.getScaleValue(75);
        int buttonTopMargin = Utils.getScaleValue(10);
        int buttonLeftMargin = Utils.getScaleValue(5);
        int buttonRightMargin = Utils.getScaleValue(5);

        // Title size follows the title bar's font size; the status column is half the button
        // width.
        int mPuzzleTitleTextSize = (int)(mFontSize/1.5);
        int puzzleStatusButtonWidth = buttonWidth/2;

        LinearLayout dpMonthButtonLayout = (LinearLayout)findViewById(R.id.dpMonthButtonLayout);
        //This removes all boxes from the linear layout which allows this function to be called multiple times.
        dpMonthButtonLayout.removeAllViews();
        RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) dpMonthButtonLayout.getLayoutParams();

        // dpMonthButton Layout
        linearLayoutParams.setMargins(0, 0, 0, 0);
        dpMonthButtonLayout.setLayoutParams(linearLayoutParams);

        ArrayList<String> dpOlderMonths = App.it.mDatabaseFunctions.getOlderDPPacksMonths(App.it.currentPack.Id);
        int packCount = dpOlderMonths.size();
        // This is a ceiling division. For example, 5 months give 2 + 1 = 3 rows, 4 months give 2
        // rows, and 0 months give no rows and an empty grid.
        int numberOfRows = (Utils.mod(packCount, 2)==0)? (packCount/2): (packCount/2+1);
        App.log("ScreenDailyPuzzleMonth  numberOfRows= " + numberOfRows + " packCount= " + packCount);

        // The index runs across all rows. The check in the inner loop leaves the second slot of
        // the last row empty when the count is odd.
        int dpOlderMonthsIndex=0;
        for (int thisRow=0;thisRow<numberOfRows;thisRow++){
            LinearLayout dpButtonRowLayout = new LinearLayout(this);
            dpButtonRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // One params object is made per row and shared by both buttons in it. It gets the
            // button size and margins below and is never attached to the row layout itself.
            LinearLayout.LayoutParams dpButtonRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dpButtonRowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            dpButtonRowLayoutParams.setMargins(0, 0, 0, 0);

            for (int puzzleOnRow=0;puzzleOnRow<2;puzzleOnRow++){
                if (dpOlderMonthsIndex < packCount){
                    // Entries are split as month then year, e.g. "3-2014" gives mnIndex 3, the
                    // title of month 3 plus " 2014", and yearMonth "2014,3".
                    String[] thisMonth = dpOlderMonths.get(dpOlderMonthsIndex).split("-");
                    int mnIndex = Integer.parseInt(thisMonth[0]);
                    String mnName = Utils.getMonthName(mnIndex) + " " + thisMonth[1];

                    String yearMonth = thisMonth[1] + "," + thisMonth[0];
                    // Status 0, 1 or 2 from getMonthYearStatus picks the mark shown in the status
                    // view below.
                    int mnStatus = getMonthYearStatus(App.it.currentPack.Id, thisMonth[1], String.valueOf(mnIndex));

                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with no parent, so the layout params are set explicitly after the
                    // view is added to the row.
                    View dpButtonView = inflater.inflate(R.layout.daily_puzzle_button, null, false);
                    final FrameLayout dpButtonLayout = (FrameLayout)dpButtonView.findViewById(R.id.daily_puzzle_button);

                    dpButtonRowLayout.addView(dpButtonLayout);
                    dpButtonRowLayoutParams.width = buttonWidth;
                    dpButtonRowLayoutParams.height = buttonHeight;
                    dpButtonRowLayoutParams.setMargins(buttonLeftMargin, buttonTopMargin, buttonRightMargin, 0);
                    dpButtonLayout.setLayoutParams(dpButtonRowLayoutParams);

                    // Title
                    TextView puzzleTitleBtn = (TextView)dpButtonLayout.findViewById(R.id.daily_puzzle_button_title);
                    puzzleTitleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPuzzleTitleTextSize);
                    FrameLayout.LayoutParams mPuzzleTitleParams = (FrameLayout.LayoutParams)puzzleTitleBtn.getLayoutParams();
                    mPuzzleTitleParams.width = buttonWidth;
                    puzzleTitleBtn.setLayoutParams(mPuzzleTitleParams);
                    puzzleTitleBtn.setText(mnName);

                    puzzleTitleBtn.setTypeface(App.typefaceReg);
                    puzzleTitleBtn.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);

                    // Price
                    TextView puzzlePriceBtn = (TextView)dpButtonLayout.findViewById(R.id.daily_puzzle_button_price);
                    // The price view is cleared, so month buttons never show a price.
                    puzzlePriceBtn.setText("");

                    TextView puzzleStatusButton = (TextView)dpButtonLayout.findViewById(R.id.daily_puzzle_button_status);
                    // Integer division: a 75 px button gives a 15 px status mark.
                    puzzleStatusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpButtonRowLayoutParams.height/5);
                    puzzleStatusButton.setTypeface(Typeface.createFromAsset(getAssets(),"BlueOxSans-Bold.ttf"));
                    puzzleStatusButton.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                    puzzleStatusButton.setText("");
                    // Text is cleared first, so status 0, or any other value, leaves the mark
                    // blank.
                    switch (mnStatus) {
                        case 1:
                      // All puzzles complete
                            puzzleStatusButton.setText("\u221a");
                            break;
                        case 2:
                      // Some puzzles complete
                            puzzleStatusButton.setText("\u2026");
                            break;
                    }
                    FrameLayout.LayoutParams mPuzzleStatusButtonParams = (FrameLayout.LayoutParams) puzzleStatusButton.getLayoutParams();
                    mPuzzleStatusButtonParams.width = puzzleStatusButtonWidth;
                    // With a 75 px button, the right margin is 9 px and the bottom margin is 6 px.
                    mPuzzleStatusButtonParams.rightMargin = dpButtonRowLayoutParams.height/8;
                    mPuzzleStatusButtonParams.bottomMargin = dpButtonRowLayoutParams.height/12;
                    puzzleStatusButton.setLayoutParams(mPuzzleStatusButtonParams);

                    App.log("ScreenDailyPuzzleMonth  yearMonth= " + yearMonth);
                    // The tag carries "year,month" to dpMonthClickListener, which passes it on as
                    // the "yearMonth" extra.
                    dpButtonLayout.setTag(yearMonth);
                    dpButtonLayout.setSoundEffectsEnabled(false);
                    dpButtonLayout.setOnClickListener(dpMonthClickListener);
                    dpOlderMonthsIndex++;
                }
            }
            dpMonthButtonLayout.addView(dpButtonRowLayout);
        }

    }

    /**
     * One listener is shared by every month button; it tells months apart only by each view's tag.
     */
    private View.OnClickListener dpMonthClickListener = new View.OnClickListener(){
        @Override
        public void onClick(final View v){
            App.it.mSoundManager.playTap();
            v.setAlpha(0.5f);
            App.it.mHandler.postDelayed (new Runnable(){
                @Override
                public void run() {
                    v.setAlpha(1.0f);
                    Intent myIntent = new Intent(ScreenDailyPuzzleMonth.this, ScreenDailyPuzzleDay.class);
                    myIntent.putExtra("yearMonth", v.getTag().toString());
                    startActivity(myIntent);
                    // Finishes this screen after starting the day screen, so the grid is built
                    // again the next time it opens.
                    finish();
                    overridePendingTransition(0, 0);
                }
            },100);
        }
    };

    /**
     * Counts a month's daily puzzles by state. It returns 0 when the month has no puzzles or none
     * are started or complete, 1 when every puzzle is complete, and 2 otherwise.
     */
    private int getMonthYearStatus(int packId, String year, String monthOfYear){
        int mnStatus = 0;
        // Zero-pads the month, so "3" becomes "03" and the key is year + "03"; "11" stays as it
        // is.
        String mnOfYr = (Integer.parseInt(monthOfYear)<10)?"0" + monthOfYear: monthOfYear;
        int puzzleCount = 0;
        // Each entry prints as {puzzleId=x-status}; the lookup is by year and month, e.g. "201403".
        ArrayList<HashMap<Integer,String>> dpPuzzlesForMonth = App.it.mDatabaseFunctions.getDPPuzzleIdsForPackAndMonth(packId, year + mnOfYr);
        int puzzleCompleteCount = 0;
        int puzzleStartedCount = 0;
        String[] dayAndStatus;
        int puzzleStatusValue;

        for (int thisPuzzle = 0; thisPuzzle < dpPuzzlesForMonth.size(); thisPuzzle++){
            // Parses each map's printed form, e.g. "{12=5-3}" becomes "12=5-3", then "5-3", then
            // status 3. This relies on each map holding a single entry.
            dayAndStatus = String.valueOf(dpPuzzlesForMonth.get(thisPuzzle)).replace("{", "").replace("}", "").split("=")[1].split("-");
            puzzleStatusValue = Integer.parseInt(dayAndStatus[1]);
            // Complete is checked first, so a complete puzzle is never also counted as started.
            // Values of 0 and 1 count as neither.
            if (puzzleStatusValue==Consts.StatusComplete){
                puzzleCompleteCount++;
            }else if(puzzleStatusValue>1){
                puzzleStartedCount++;
            }
        }
        puzzleCount = dpPuzzlesForMonth.size();
        if (puzzleCount>0){
            // For example, 30 puzzles with 30 complete give 1, 30 puzzles with 4 complete give 2,
            // and puzzles only started give 2.
            if (puzzleCompleteCount == 0 && puzzleStartedCount == 0){
                // No puzzles started yet.   buttonStatus = blank
                mnStatus = 0;
            }else if (puzzleCount == puzzleCompleteCount){
                // All puzzles complete
                mnStatus = 1;
            }else{
                // Some puzzles complete
                 mnStatus = 2;
            }
        }
        return mnStatus;
    }
}
