package com.telnovel.monkeywrench;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * ScrollView that also turns drags over the hex grid into a word selection, kept in tag order in
 * mSelectedHexButtons, and only scrolls when no word is being traced.
 */
public class MWGridScrollview extends ScrollView {
	private int mWordhexHeight;
	private int mDisplayHeight;
	private int mScrollViewVisibleHeight;
	private int mLowestYPos;
	private int mHighestYPos;
	private StringBuilder msbStrGuess;
	private LinkedHashMap<Integer, HexButton> mAllHexButtons;
    private ScreenGameboard mGameBoardRef;
    private TextView mTxtGuess;
    private HexButton mLastSelectedHex;
    private HexButton mLastTouchedHex;
    private HexButton mLastFirstHex;
    private HexButton[][] maHexButtons;
    private LinkedHashMap<Integer, HexButton> mSelectedHexButtons;
    private LinkedHashMap<Integer, ArrowView> mArrowViews;
    private boolean mScrollable = true;
    private boolean mScrollingEnabled = true;
    private boolean mSelecting_A_Word = false;
    private final int mYellowBtn;
    private final int mGreenBtn;
    private final int mBrownBtn;
    private int mRows = 0;

    public MWGridScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectedHexButtons = new LinkedHashMap<>();
		mArrowViews = new LinkedHashMap<>();
		mYellowBtn = context.getResources().getColor(R.color.colorMwYellow);
		mGreenBtn = context.getResources().getColor(R.color.colorMwDarkGreen);
		mBrownBtn = context.getResources().getColor(R.color.colorMwBrown);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollingEnabled = enabled;
	}

	public void setAllHexButtonsArray(LinkedHashMap<Integer, HexButton> allHexButtons, HexButton[][] hexButtons, int rows) {
		mAllHexButtons = allHexButtons;
		maHexButtons = hexButtons;
		mRows = rows;
	}

	 public void setTxtGuess(TextView txtGuess) {
		 mTxtGuess = txtGuess;
	 }
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false keeps moves with the child hexes while scrolling is off or a selection
		// has started.
		if (!(mScrollingEnabled && mScrollable))
			return false;
		else 
			return super.onInterceptTouchEvent(ev);
    }

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Assume a selection gesture; the checks below turn scrolling back on only for
                // touches outside the grid.
                mScrollable = false;

                mLastTouchedHex = selectTouchedHex(ev);

                // If they tapped outside the grid, keep scrolling.
                if (mLastTouchedHex == null)
                    mScrollable=true;

                // They tapped a dimmed hex.
                if ((mLastTouchedHex != null) && (mLastTouchedHex.isDimmed()))
                    mScrollable=false;

                // If they're touching the finger hint, hide it!
                if (mLastSelectedHex != null) {
                	// A touch while the last selected hex is a first letter dismisses the finger
                	// hint and marks the puzzle in progress.
                	if (mLastSelectedHex.isFirstLetter()) {
	                    mGameBoardRef.hideFinger(false);
	                    mGameBoardRef.setPuzzleStatusInProgress();
                	}
                }
                // Only pass the touch on to the scroll view when scrolling is allowed.
                if (mScrollable == true)                	
                	result = super.onTouchEvent(ev);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
            	mScrollable = false;
            	mLastTouchedHex = selectTouchedHex(ev);

            	// With scrolling disabled, landing on a solved, spacer or dimmed hex counts as
            	// mid-word so the grid stays still.
            	if ((mLastTouchedHex != null) && (mScrollingEnabled == false) && ((mLastTouchedHex.isSolved()) || (mLastTouchedHex.isSpacer())|| (mLastTouchedHex.isDimmed())))
            		mSelecting_A_Word = true;

            	if ((mLastTouchedHex == null) && (mSelecting_A_Word == false)) {
            		// If they're not finished with a word and have not just lifted their finger, stay put.
            		if (mLastSelectedHex != null) {
            			// Off the grid without a word in progress, the last selected hex (or else
            			// the newest entry in the selection) stands in as the touched hex.
            			mLastTouchedHex = mLastSelectedHex;
            		} else {
                		Iterator<HexButton> iterator = mSelectedHexButtons.values().iterator();
                		while (iterator.hasNext()) {
                			mLastTouchedHex = iterator.next();
                		}
            		}
            		// Scrolling resumes only if the grid has scrolling enabled.
            		mScrollable = mScrollingEnabled;
            	} else if ((mLastTouchedHex != null) && (mSelecting_A_Word == true)) {
            		// If they are selecting a word, keep 'em still while dragging.
            		mScrollable = false;
            	} else if ((mLastTouchedHex != null) && (mSelecting_A_Word == false)) {
            		// They have their finger on the screen but didn't drag it out of the grid, so allow scrolling.
            		mScrollable = true;
            	}

            	// Check for interim moments between successful guesses, where they've removed their finger, but we haven't yet given
            	// them credit yet, so they need to keep scrolling with one finger.
	            if ((mSelectedHexButtons.size() > 0) && (mLastTouchedHex == null) && ((mSelecting_A_Word == false)))
	                mScrollable=true;

	            if (mScrollable == true) 
	            	result = super.onTouchEvent(ev);

	            break;
            }
            case MotionEvent.ACTION_UP: {
                if ((mLastSelectedHex != null) && (mLastTouchedHex != null)) {
                    // Tags are compared by reference, which holds for Integer tags only while they
                    // come from the small-value Integer cache.
                    if ((mLastSelectedHex.getTag () != mLastTouchedHex.getTag ()) && (mLastTouchedHex.isEnabled())) {
                    	// Drop any hexes selected after the touched one.
                        unselectHexes(false);
                    }
                    // Lifting on the same first letter that started the current word cancels the
                    // word.
                    if ((mLastFirstHex != null) && (mLastTouchedHex.isFirstLetter()) && (mLastFirstHex.getTag () == mLastTouchedHex.getTag ()) && (mSelecting_A_Word)) {
                    	// Tapped the same first letter again: drop the current selection
                        mSelecting_A_Word = false;
                        mLastSelectedHex.setIsSolved(false); 
                        mLastSelectedHex.setHexBackGroundColor(mBrownBtn);
                        mTxtGuess.setText("");
                        mSelectedHexButtons.clear();
                        mLastTouchedHex = null;
                        mLastSelectedHex = null;
                        mLastFirstHex = null;
                    } else if ((mLastTouchedHex.isFirstLetter()) && (mLastTouchedHex.isEnabled())) {
                    	// New word
                        mLastFirstHex = mLastTouchedHex; //in case they tap-tap-tap the same first letter.
                    }
                }
                // Lifting the finger submits the guess; a match hides the selected hexes.
                if ((msbStrGuess != null) && (msbStrGuess.length() > 0) && (mSelecting_A_Word == true) && (mGameBoardRef.checkWord(msbStrGuess.toString(), mSelectedHexButtons)))
                    removeSelection();
                mSelecting_A_Word = false;
                // A drag that scrolled the grid ends in the ScrollView too, which flings it.
                if (mScrollable == true)
                	result = super.onTouchEvent(ev);
                break;
            }
            default: {
            	// Other actions, such as cancel, go straight to the ScrollView.
            	result = super.onTouchEvent(ev);
            	break;
            }
        }
        return result;
    }
	
	/**
	 * Cuts the selection back to the touched hex and rebuilds the guess from what is left; with
	 * letTouchedHexSurvive every hex is dropped, and first letters go back to brown.
	 */
	private void unselectHexes(boolean letTouchedHexSurvive) {
		// Hexes are removed from the clone because the live map is being iterated.
		LinkedHashMap<Integer, HexButton> remaining = (LinkedHashMap<Integer, HexButton>) mSelectedHexButtons.clone();
		boolean found = false;
		for (HexButton hex : mSelectedHexButtons.values()) {
			if (letTouchedHexSurvive)
				found = true;
			// Falls back to the last selected hex or the newest selected one so the tag comparison
			// below has a target.
			if (mLastTouchedHex == null) {
				if (mLastSelectedHex != null) {
					mLastTouchedHex = mLastSelectedHex;
				} else  {
            		Iterator<HexButton> iterator = mSelectedHexButtons.values().iterator();
            		while (iterator.hasNext()) {
            			mLastTouchedHex = iterator.next();
            		}
				}
			}
			// The touched hex itself stays; only hexes after it in selection order are dropped.
			if ((!found) && (hex.getTag() == mLastTouchedHex.getTag())) {
				found = true;
				continue;
			}
			if (found) {
				if ((letTouchedHexSurvive) && (hex.isFirstLetter()))
					hex.setHexBackGroundColor(mBrownBtn);
				else
					hex.setHexBackGroundColor(mGreenBtn);
				hex.setIsSolved(false);
				remaining.remove(hex.getTag());
				if (!hex.isFirstLetter()) {
		            ArrowView av = mArrowViews.get(hex.getTag());
			        if (av != null) {
			        	mGameBoardRef.mGridHexes.removeView(av);
			        	mArrowViews.remove(hex.getTag());
			        }
			        // One arrow left means no connecting pair remains, so the rest are cleared.
			        if (mArrowViews.size() == 1)
						removeAllArrows();
				} else
					removeAllArrows();
			}
		}
		mTxtGuess.setText("");
		msbStrGuess = new StringBuilder();
		mSelectedHexButtons.clear();
		// Rebuild the selection and guess from the hexes that are left.
        mLastSelectedHex = null;
        // Iteration order of the clone keeps the letters in the order they were selected.
        for(HexButton hex : remaining.values()){
        	msbStrGuess.append(hex.getLetter());
            mSelectedHexButtons.put((Integer) hex.getTag(), hex);
            mLastSelectedHex = hex;
        }
        mTxtGuess.setText(msbStrGuess.toString());
	}
	
	private void removeAllArrows() {
		for (ArrowView av : mArrowViews.values()) {
        	if (av != null)
        		mGameBoardRef.mGridHexes.removeView(av);
		}		
        mArrowViews.clear();
	}
	
	// Clears the whole selection, its arrows and the guess; keepEnabled sets the hexes' enabled state.
	public void clearSelection(boolean keepEnabled) {
		
        // Unused copy.
        final LinkedHashMap<Integer, HexButton> localcopy = (LinkedHashMap<Integer,HexButton>) mSelectedHexButtons.clone();
        
        // Revert all hexes to default image and clear hex selection global.
        for(HexButton hex : mSelectedHexButtons.values()){
        	if (hex.isFirstLetter())
        		hex.setHexBackGroundColor(mBrownBtn);
        	else
        		hex.setHexBackGroundColor(mGreenBtn);
        	
        	hex.setIsSolved(false);      
        	// keepEnabled false leaves the cleared hexes untouched by later taps.
        	hex.setIsEnabled(keepEnabled);
        	
        	localcopy.remove(hex.getTag());
        }       
        mLastSelectedHex = null;

        // Remove all arrows
        for(ArrowView av : mArrowViews.values()) {
        	if (av != null)
        		mGameBoardRef.mGridHexes.removeView(av);
        }
        mArrowViews.clear();

        // Clear the global word string guess and selection
        mTxtGuess.setText("");
        msbStrGuess = new StringBuilder();
        mSelectedHexButtons.clear();
	}
	
	private void checkMatch(final int delay) {
		// Runs on the app handler after delay ms; the guess is read then, not when this is posted.
		// A board that was left in the meantime has cleared mGameBoardRef.
		App.it.mHandler.postDelayed(new Runnable() {
	        @Override
	        public void run(){
	            if (msbStrGuess != null && mGameBoardRef != null)
		            if (mGameBoardRef.checkWord(msbStrGuess.toString(), mSelectedHexButtons)) {
		                removeSelection();
		            }
	        }
	    }, delay);
	}
	
	/**
	 * Selects hexList entries one per delayBeforeSelecting ms, starting after index, by posting
	 * itself again; once past the end it checks the word after delayWhenFinished, or never if that
	 * is 0.
	 */
	public void selectHexesAnimated(final ArrayList<HexButton> hexList, final int index, final int delayBeforeSelecting, final int delayWhenFinished)
	{
		try {
			App.it.mHandler.postDelayed(new Runnable() {
		        @Override
		        public void run() {	        	
		        	int myIndex = index + 1;
					if (myIndex < hexList.size()) {
						mSelecting_A_Word = true;
						HexButton hexButton = hexList.get(myIndex);

						// Words taller than the visible area scroll so the lower hex stays on
						// screen.
						if (mWordhexHeight > mScrollViewVisibleHeight) {

							// If the word needs scroll, scroll to lowest hex and snap it into view
							if ((mDisplayHeight) - hexButton.yPos < hexButton.getHeight())
								smoothScrollTo(0, mLowestYPos + hexButton.getHeight());
						}

						selectAHex(hexButton, (Integer) hexButton.getTag());
		                mLastSelectedHex = hexButton;
						selectHexesAnimated(hexList, myIndex, delayBeforeSelecting, delayWhenFinished);
					} else {
						// The selection is made, as a finger lift ends one.
						mSelecting_A_Word = false;
						if (delayWhenFinished > 0)
							checkMatch(delayWhenFinished);
					}
		        }				
		    }, delayBeforeSelecting);
		} catch (Exception e) {
		}
	}
	
	public void scrollToWord(ArrayList<HexButton> hexArray) {
		// Starts the minimum above any hex row, (mRows + 1) hex heights, so the first yPos always
		// replaces it; an empty list throws here.
		int lowestY = (mRows + 1) * hexArray.get(0).getHeight();
		mScrollViewVisibleHeight = getHeight();
		int highestY = 0;
		for (int i = 0; i < hexArray.size(); i++) {
			HexButton hex = hexArray.get(i);
			if (hex.yPos < lowestY) {
				lowestY = hex.yPos;
			}
			if (hex.yPos > highestY) {
				highestY = hex.yPos;
			}
		}
		smoothScrollTo(0, lowestY);
		// Stored for the animated selection to scroll back to.
		mLowestYPos = lowestY;
		mHighestYPos = highestY;
		mWordhexHeight = highestY - lowestY + hexArray.get(0).getHeight();
	}
	
	public void resetGrid() {
        mLastSelectedHex = null;
        mTxtGuess.setText("");
        msbStrGuess = new StringBuilder();
        mSelectedHexButtons.clear();

        // Assumes mAllHexButtons keys run 0..size-1; a missing key gives null and throws.
        for(int j = 0; j < mAllHexButtons.size(); j++) {
        	HexButton hex = mAllHexButtons.get(j);
        	hex.setIsSolved(false);
        	hex.setIsEnabled(true);
        	hex.setIsFirstLetter(false);
        	// After a reset every hex is a spacer until the puzzle marks its letters.
        	hex.setIsSpacer(true);
        }
        
        for(ArrowView av : mArrowViews.values()) {
        	if (av != null)
        		mGameBoardRef.mGridHexes.removeView(av);
        }
        mArrowViews.clear();
	}
	
	public void enableHexGrid (boolean mode, boolean dimmed) {
		// mode enables or disables the grid and its scrolling; dimmed dims every hex.
		App.log ("enableHexGrid: " + mode);
		mScrollingEnabled = mode;
		mScrollable = mode;
        for(int j = 0; j < mAllHexButtons.size(); j++) {
        	HexButton hex = mAllHexButtons.get(j);
        	hex.setIsDimmed(dimmed);
        	if (mode == false)
        		hex.setIsEnabled(mode);
        	else
        		hex.setIsEnabled(!hex.isSpacer() && !hex.isSolved());
        }
	}

	private void removeSelection() {
	    for (HexButton hex : mSelectedHexButtons.values()) {
	    	hex.hideHex();
	    }    
	    mLastSelectedHex = null;

        mTxtGuess.setText("");
        msbStrGuess = new StringBuilder();
        mSelectedHexButtons.clear();
        
        for(ArrowView av : mArrowViews.values()) {
        	if (av != null)
        		mGameBoardRef.mGridHexes.removeView(av);
        }
        mArrowViews.clear();
	}

	private HexButton selectTouchedHex(MotionEvent event) {
	    HexButton thisHex = hitTest(event);

	   	if (thisHex == null)
	   		return null;
	   	else {
	   		// Dimmed hexes are returned as hits even though they are disabled, so the caller can
	   		// stop scrolling over them.
	   		if (thisHex.isDimmed()) 
	    		return thisHex;
	    	else if(!thisHex.isEnabled())
	    		return null;
	    }

	    if (thisHex.isEnabled()) {
	        int tag = (Integer) thisHex.getTag();
	        int selectedCount = mSelectedHexButtons.size(); //Tells us we've got at least the anchor already
	        boolean isAlreadySelected = mSelectedHexButtons.containsKey(tag);
	        boolean adjacent = thisHex.isAdjacentToHexagon(mLastSelectedHex); //Adjacent to each iteration

	        // Adjacent, or finding the anchor
	        if ((!isAlreadySelected) && (adjacent || thisHex.isFirstLetter())) {
	        	// Starting on a fresh first letter drops the old selection entirely.
	        	if (((thisHex.isFirstLetter()) && (mSelecting_A_Word == false)) && (!thisHex.isSolved())) {
	                unselectHexes(true);
	        	}
	        	if (((thisHex.isFirstLetter()) && (mSelecting_A_Word == true))) {
	                // Already selecting a word, ignore the first letter
	        	} else {
		            selectAHex(thisHex, tag);
	        		mLastSelectedHex = thisHex;      			
	                mSelecting_A_Word = true;
	        	}
	        } else if ((isAlreadySelected)) {
	        	mSelecting_A_Word = true;
	        	// Dragging back onto an earlier hex trims the selection to it.
	        	if (mLastSelectedHex == thisHex) {
	        		// Do nothing
	        	}
				else
	        		unselectHexes(false);
            } else if ((!isAlreadySelected) && (!adjacent)) {
            	// They moved off a hot word or spacer or dead hex, keep 'em still
                if (selectedCount == 0)
                	mSelecting_A_Word = false;
                // Null here keeps the drag from moving onto an unconnected hex.
                thisHex = null;
            }
	    }
        return thisHex;
	}

	private void selectAHex(HexButton hex, int hexTag) {
		msbStrGuess.append(hex.getLetter());
        mTxtGuess.setText(msbStrGuess.toString());
        hex.setHexBackGroundColor(mYellowBtn);
        hex.setIsSolved(true);
        mSelectedHexButtons.put(hexTag, hex);
        // The first hex of a word gets no arrow since it is its own predecessor.
        if (mLastSelectedHex == null)
			mLastSelectedHex = hex;
		// draw an arrow if we moved from one hex to another
 	       if (mLastSelectedHex != hex) {
 	    	   drawArrow(mLastSelectedHex, hex);
 	       }
	}

	/**
	 * Draws an arrow from fromHex to toHex, with both ends pulled in 35% along x so it runs
	 * between the hex edges; both hexes share one hex size.
	 */
	private void drawArrow(HexButton fromHex, HexButton toHex) {
    	if (fromHex == null)
    		return;
		
		// Get the center points of both hexes
		float centerX = fromHex.getWidthPx() / 2.0f;
        float centerY = fromHex.getHeightPx() / 2.0f;
        double fromX = fromHex.xPos + centerX;
        double fromY = fromHex.yPos + centerY;
        double toX = toHex.xPos + centerX;
        double toY = toHex.yPos + centerY;

        double deltaX = Math.abs(fromX - toX);
        double deltaY = Math.abs(fromY - toY);
        // Vertical neighbours give deltaX 0 and an infinite slope; that case is handled separately
        // below.
        double slope = deltaY / deltaX;

        // E.g. centers 100 px apart in x and 50 in y: slope 0.5, each end moves 35 px in x and
        // 17.5 in y.
        double shiftX = .35f*deltaX;
    	double shiftY = shiftX * slope;

        if((fromX - toX == 0)) {
        	// Vertical neighbours: pull both ends in by 35% of the hex height
        	float shift = fromHex.getHeightPx() * .35f;
            if((fromY - toY) < 0) {
                fromY += shift;
                toY -= shift;
            }else if((fromY - toY) > 0) {
            	fromY -= shift;
                toY += shift;
            }
        } else if(fromX - toX < 0 && fromY - toY < 0) {
	            fromX += shiftX;
	            fromY += shiftY;
	            toX -= shiftX;
	            toY -= shiftY;
        } else if (fromX - toX > 0 && fromY - toY < 0) {
            fromX -= shiftX;
            fromY += shiftY;
            toX += shiftX;
            toY -= shiftY;
        } else if (fromX - toX < 0 && fromY - toY > 0) {
            fromX += shiftX;
            fromY -= shiftY;
            toX -= shiftX;
            toY += shiftY;
        } else if(fromX - toX > 0 && fromY - toY > 0) {
            fromX -= shiftX;
            fromY -= shiftY;
            toX += shiftX;
            toY += shiftY;
        }

    	try {
	        ArrowView av = new ArrowView(mGameBoardRef, (float)fromX, (float)fromY,  (float)toX, (float)toY);
	        // Arrows are keyed by the tag of the hex they point to, so trimming a hex removes its
	        // arrow.
	        mArrowViews.put((Integer) toHex.getTag(), av);
	        mGameBoardRef.mGridHexes.addView(av);
            
	        // The first arrow is also stored under the start hex so a word of two hexes leaves two
	        // entries.
	        if (mArrowViews.size() == 1) {
	            ArrowView av1 = new ArrowView(this.getContext(), (float)fromX, (float)fromY,  (float)toX, (float)toY);
	            mArrowViews.put((Integer) fromHex.getTag(), av1);
	            mGameBoardRef.mGridHexes.addView(av1);
	        }
    	} catch (NullPointerException nex) {
    	}
        
	}

	private HexButton hitTest(MotionEvent event) {
	    int eventx = (int) event.getX();
	    int eventy = (int) event.getY();
	    HexButton hex;
	    // Touch y is in view coordinates; adding the scroll offset matches hex positions in grid
	    // content.
	    eventy += this.getScrollY();

	    for(int j = 0; j < mAllHexButtons.size(); j++) {
	        hex =  mAllHexButtons.get(j);
	        if(hex.containsPoint(eventx, eventy)) {
	            return hex;
	        }
	    }
	    return null;
	}
	
    public void setGameBoardRef(ScreenGameboard gameBoardRef, int displayHeight) {
    	mGameBoardRef = gameBoardRef;
    	mDisplayHeight = displayHeight;
    }

}
