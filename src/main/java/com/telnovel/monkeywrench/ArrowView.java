package com.telnovel.monkeywrench;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Draws a straight shaft from the start point to the stop point with a filled triangular head near
 * the stop point.
 */
public class ArrowView extends View {
    float mStartX;
    float mStartY;
    float mStopX;
    float mStopY;
    float mScale;

    Paint paintArrowShaft = new Paint();

    // Construtor
    public ArrowView(Context context, float startX, float startY, float stopX, float stopY) {
        super(context);
        mStartX = startX;
        mStartY = startY;
        mStopX = stopX;
        mStopY = stopY;

        DisplayMetrics displayMetrics = App.it.getApplicationContext().getResources().getDisplayMetrics();
        // Sizes are scaled against a 480-pixel-wide screen, so on a 1080-pixel-wide display mScale
        // is 2.25 and the shaft stroke is 4.5 pixels.
        mScale = displayMetrics.widthPixels / 480.0f;

        paintArrowShaft.setStrokeWidth(2.0f * mScale);
        paintArrowShaft.setColor(Color.DKGRAY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawLine(mStartX, mStartY, mStopX, mStopY, paintArrowShaft);
        // The head paint is rebuilt on every draw; only its fill style matters, because the head
        // is drawn as a filled path.
        Paint paintArrowHead = new Paint();
        paintArrowHead.setStyle(Paint.Style.FILL);
        paintArrowHead.setStrokeWidth(1);
        paintArrowHead.setColor(Color.DKGRAY);
        canvas.drawPath(getArrowHeadPath(), paintArrowHead);
    }

    /**
     * Builds the head triangle from an axis-aligned base of armLength pixels and a third point one
     * armLength above or below it, on the side the shaft runs to. Only vertical shafts and diagonal
     * shafts are handled, so the head always points straight up or down; a shaft with no vertical
     * run gets no head.
     */
    private Path getArrowHeadPath() {
        Point p1 = null;
        Point p2 = null;
        Point p3 = null;

        // The arrowhead triangle is placed around the endpoint passed to the constructor,
        // pointing along the direction of the shaft.

        final int armLength = (int)(6.0f * mScale);
        final int armOverlap = (int)(3.0f * mScale);
        // At an arm of 13 pixels the inset is 4.55 pixels, which moves the base off the stop point
        // on both axes.
        final float armInset = armLength * 0.35f;

        double deltaX = mStartX - mStopX;
        double deltaY = mStartY - mStopY;

        // Comparing against exact zero means any horizontal difference, however small, takes a
        // diagonal branch.
        if (deltaX == 0) {
            // The start is above the stop, so the apex lies below the base.
            if (deltaY < 0) {
                p1 = new Point((int)(mStopX - armOverlap), (int)(mStopY));
                p2 = new Point(p1.x + armLength, p1.y);
                p3 = new Point(p1.x + (armLength / 2), p1.y + armLength);
            }
            else if (deltaY > 0) {
                p1 = new Point((int)(mStopX - armOverlap), (int)(mStopY + armOverlap));
                p2 = new Point(p1.x + armLength, p1.y);
                p3 = new Point(p1.x + (armLength / 2), p1.y - armLength);
            }
        }
        else if (deltaX < 0 && deltaY > 0) {
            p1 = new Point((int)(mStopX - armInset), (int)(mStopY + armInset));
            p2 = new Point(p1.x + armLength, p1.y);
            p3 = new Point(p1.x + (armLength / 2), p1.y - armLength);
        }
        else if (deltaX > 0 && deltaY > 0) {
            p1 = new Point((int)(mStopX - armInset), (int)(mStopY + armInset));
            p2 = new Point(p1.x + armLength, p1.y);
            p3 = new Point(p1.x + (armLength / 2), p1.y - armLength);
        }
        else if (deltaX < 0 && deltaY < 0) {
            p1 = new Point((int)(mStopX - armInset), (int)(mStopY - armInset));
            p2 = new Point(p1.x + armLength, p1.y);
            p3 = new Point(p1.x + (armLength / 2), p1.y + armLength);
        }
        else if (deltaX > 0 && deltaY < 0) {
            p1 = new Point((int)(mStopX - armInset), (int)(mStopY - armInset));
            p2 = new Point(p1.x + armLength, p1.y);
            p3 = new Point(p1.x + (armLength / 2), p1.y + armLength);
        }

        // The path is left open; the fill style closes it back to p1 when the triangle is drawn.
        Path path = new Path();
        // Equal start and stop points, or a horizontal shaft (deltaY zero), leave p1 null: no head.
        if (p1 == null)
            return path;
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);

        return path;
    }
}
