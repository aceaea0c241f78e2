/*
 * A hexagonal FrameLayout cell in a letter grid. It draws a hexagon with flat top and bottom from
 * a path built once from its size, holds a centered letter TextView, and tracks grid coordinates
 * and game flags. The color setters rebuild the background drawable each time, choosing brown for
 * a first letter and dark green otherwise. addLetterTextView must run before setLetter,
 * setIsSpacer(true), hideHex, or setIsDimmed on a cell that is neither spacer nor solved, since
 * each of these touches the TextView. isAdjacentToHexagon decides neighbours from grid points
 * using column parity.
 */
package com.telnovel.monkeywrench;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class HexButton extends FrameLayout {

    private Point point;
    private String letter;
    private boolean FirstLetter = false;
    private boolean Solved = false;
    private boolean Spacer = false;
    private boolean Enabled = true;
    private boolean Dimmed = false;
    public int xPos;
    public int yPos;
    private final float mBtnWidth;
    private final float mBtnHeight;
    private final Path mPath;
    private ShapeDrawable mShapeDrawable;
    private TextView mLetterTextView;
    /**
     * Scales the letter size: text is mScalePercent * 70 px, so 0.5 gives 35 px.
     */
    private final float mScalePercent;

    public HexButton(final Context context, final float btnWidth, final float btnHeight, final int bckColor, final float scalePercent) {
        super(context);
        mBtnWidth = btnWidth;
        mBtnHeight = btnHeight;
        mScalePercent = scalePercent;
        // The path must exist before the first color call, because every background drawable is
        // built from it.
        mPath = getPath(btnWidth, btnHeight);
        // Creating the drawable here lets containsPoint work before any other color change.
        setHexBackGroundColor(bckColor);

    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * For width 100 and height 80, dx is 25 and dy is 40, giving vertices (0,40), (25,0), (75,0),
     * (100,40), (75,80), (25,80) and back to (0,40).
     */
    private Path getPath(float width, float height) {
        Path path = new Path();
        float dx = width/4f;
        float dy = height/2f;
        path.moveTo(0, dy);
        path.rLineTo(dx, -dy);
        path.rLineTo(2*dx, 0);
        path.rLineTo(dx, dy);
        path.rLineTo(-dx, dy);
        path.rLineTo(-2*dx, 0);
        path.rLineTo(-dx, -dy);
        return path;
    }

    /**
     * getter
     * @return if is letter is first available
     */
    public boolean isFirstLetter() {
        return FirstLetter;
    }

    /**
     * setter if is letter is first
     * @param firstLetter boolean on if letter is first
     */
    public void setIsFirstLetter(boolean firstLetter) {
        FirstLetter = firstLetter;
        setHexBackGroundColor(getContext().getResources().getColor(R.color.colorMwBrown));
    }

    /**
     * set if is solved
     * @param solved boolean on if word is solved
     */
    public void setIsSolved(boolean solved) {
        Solved = solved;
    }

    /**
     * check if solved
     * @return solved boolean value
     */
    public boolean isSolved() {
        return Solved;
    }

    /**
     * override to allow us to change enable state of objects
     * @return enable value
     */
    @Override
    public boolean isEnabled() {
        // Returns this class's own flag, which setIsEnabled changes without calling
        // View.setEnabled.
        return Enabled;
    }

    /**
     * Set if item is enabled
     * @param enable if is enabled
     */
    public void setIsEnabled(boolean enable) {
        Enabled = enable;
    }

    /**
     * Check if item is space holder for visible object
     * @return if is a spacer
     */
    public boolean isSpacer() {
        return Spacer;
    }

    /**
     * setter for spacer mode
     * @param spacer is spacer
     */
    public void setIsSpacer(boolean spacer) {
        Spacer = spacer;
        int darkColor = getContext().getResources().getColor(R.color.colorMwDarkGreen);
        int brownColor = getContext().getResources().getColor(R.color.colorMwBrown);
        if (spacer) {
            // Alpha 0 keeps the cell's layout space while hiding it, and the letter is cleared.
            setHexBackGroundColor(Color.argb(0, 255, 255, 255));
            setLetter("");
        } else {
            if (FirstLetter) {
                setHexBackGroundColor(brownColor);
            } else {
                setHexBackGroundColor(darkColor);
            }
        }
    }

    /**
     * getter for dimmed
     * @return if view is dimmed or not
     */
    public boolean isDimmed() {
        return Dimmed;
    }

    /**
     * setter for Dimmed
     * @param dimmed is object dimmed
     */
    public void setIsDimmed(boolean dimmed) {
        // Spacer and solved cells keep their color, and their Dimmed flag stays unchanged.
        if(!Spacer && !Solved) {
            if (dimmed) {
                if (FirstLetter){
                    setHexBackGroundColor(getContext().getResources().getColor(R.color.colorMwDimmedBrown));
                } else {
                    setHexBackGroundColor(getContext().getResources().getColor(R.color.colorMwDimmedGreen));
                }
            } else {
                if (FirstLetter){
                    setHexBackGroundColor(getContext().getResources().getColor(R.color.colorMwBrown));
                } else {
                    setHexBackGroundColor(getContext().getResources().getColor(R.color.colorMwDarkGreen));
                }
            }
            mLetterTextView.bringToFront();
            Dimmed = dimmed;
        }

    }

    /**
     * getter for point value
     * @return point x, y values
     */
    public Point getPoint() {
        return point;
    }

    /**
     * Set hex grid position
     * @param x integer x
     * @param y integer y
     * @param p grid point
     */
    public void setGridPos(int x, int y, Point p) {
        xPos = x;
        yPos = y;
        // The point, not xPos/yPos, is what isAdjacentToHexagon compares.
        point = p;
    }

    /**
     * Hide the hex and mark it solved and disabled
     */
    public void hideHex() {
        // Uses the same transparent fill as a spacer, but also marks the cell solved, which blocks
        // later dimming, and disabled.
        setHexBackGroundColor(Color.argb(0, 255, 255,255 ));
        setLetter("");
        setIsSolved(true);
        setIsEnabled(false);
    }

    public String getLetter() {
        return letter;
    }

    public float getWidthPx() {
        return mBtnWidth;
    }

    public float getHeightPx() {
        return mBtnHeight;
    }

    public void addLetterTextView() {
        letter = "";
        mLetterTextView = new TextView(this.getContext());
        addView(mLetterTextView);

        // FrameLayout.addView supplies FrameLayout.LayoutParams, so the cast holds; sizing the
        // text view to the whole button lets Gravity.CENTER center the letter in the hex.
        LayoutParams params = (LayoutParams) mLetterTextView.getLayoutParams();
        params.width = (int)mBtnWidth;
        params.height =(int)mBtnHeight;
        mLetterTextView.setLayoutParams(params);
        mLetterTextView.setText("");
        mLetterTextView.setGravity(Gravity.CENTER);
        mLetterTextView.setTypeface(App.typefaceHarmoniaSemiBold);
        mLetterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScalePercent * 70);
        int textColor = Color.argb(255, 255, 255,255 );
        mLetterTextView.setTextColor(textColor);
    }

    public void setLetter(String string) {
        letter = string;
        mLetterTextView.setText(letter);
    }

    public void setHexBackGroundColor(int color) {
        // A PathShape whose standard size equals the button size maps the path one to one onto the
        // view bounds.
        mShapeDrawable = new ShapeDrawable(new PathShape(mPath, mBtnWidth, mBtnHeight));
        mShapeDrawable.getPaint().setColor(color);
        setBackground(mShapeDrawable);
    }

    public boolean containsPoint(int x, int y) {
        // Converts parent coordinates to view-local ones and tests the drawable's rectangular
        // bounds, so points in the corners outside the hexagon also count.
        return mShapeDrawable.getBounds().contains(x-this.getLeft(), y-this.getTop());
    }

    public boolean hitTest(MotionEvent motionEvent ) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        // getLeft and the other edges are in parent coordinates, so the event must be in the
        // parent's space; strict comparisons exclude points on the edges.
        if (x > this.getLeft() && x < this.getRight() && y > this.getTop() && y < this.getBottom()) {
            return true;
        }

        return false;
    }

    public boolean isAdjacentToHexagon(HexButton btn) {
        // A null button or a spacer cell is never adjacent.
        if(btn!=null && !Spacer){
            //touching above or below
            if (point.x == btn.point.x && Math.abs(point.y - btn.point.y) == 1) {
                return true;
            } else if (point.y == btn.point.y && Math.abs(point.x - btn.point.x) == 1) {
                return true;
            } else {
                // Diagonal neighbours depend on column parity: from (2,3) they are (1,2) and
                // (3,2), from (3,3) they are (2,4) and (4,4); same-column y±1 and same-row x±1
                // always count.
                if ((point.x % 2) == 0) {
                    if (((point.y - 1) == btn.point.y) && (Math.abs(point.x - btn.point.x) == 1)) {
                        return true;
                    }
                } else {
                    if (((point.y + 1) == btn.point.y) && (Math.abs(point.x - btn.point.x) == 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
