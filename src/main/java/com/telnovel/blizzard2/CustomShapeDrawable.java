/*
 * Draws a Shape filled with one colour and outlined in another, with the whole outline kept inside
 * the filled area. Both constructors derive the paints from the drawable's own paint, the stroke
 * paint copying the fill paint and switching to stroke style; one also sets padding. On each draw,
 * onDraw resizes the shape to the canvas clip, fills it, then scales the canvas inward by half the
 * stroke width before stroking.
 */
package com.telnovel.blizzard2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class CustomShapeDrawable extends ShapeDrawable
{
    private final Paint fillpaint, strokepaint;
    private int _strokeWidth;

    public CustomShapeDrawable(Shape s, int fillColor, int strokeColor, int strokeWidth)
    {
        super(s);
        _strokeWidth = strokeWidth;
        fillpaint = new Paint(this.getPaint());
        fillpaint.setColor(fillColor);
        // Copying the fill paint carries its other settings over, so only the style, width and
        // colour differ between the two paints.
        strokepaint = new Paint(fillpaint);
        strokepaint.setStyle(Paint.Style.STROKE);
        strokepaint.setStrokeWidth(_strokeWidth);
        strokepaint.setColor(strokeColor);
    }

    public CustomShapeDrawable(Shape s, int fillColor, int strokeColor, int strokeWidth, int paddingLeftPx, int paddingTopPx, int paddingRightPx, int paddingBottomPx)
    {
        super(s);
        _strokeWidth = strokeWidth;
        fillpaint = new Paint(this.getPaint());
        fillpaint.setColor(fillColor);
        strokepaint = new Paint(fillpaint);
        strokepaint.setStyle(Paint.Style.STROKE);
        strokepaint.setStrokeWidth(_strokeWidth);
        strokepaint.setColor(strokeColor);
        this.setPadding(paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx);
    }

    @Override
    protected void onDraw(Shape s, Canvas c, Paint p)
    {
        // The size comes from the clip's right and bottom edges, treating the clip as starting at
        // the origin.
        s.resize(c.getClipBounds().right, c.getClipBounds().bottom);
        s.draw(c, fillpaint);

        // Manipulate the canvas so we shrink the stroke, normally it will be 1/2 outside and 1/2 inside
        // which would not look good, we always want it INSIDE the fill, not outside it, so we make it always inside
        Matrix m = new Matrix();
        RectF r1 = new RectF(0, 0, c.getClipBounds().right, c.getClipBounds().bottom);
        // For example, a 100x40 clip with a 6 px stroke maps onto 3,3 to 97,37, so the centred
        // stroke's outer half ends near the clip edge. Odd widths are halved with integer
        // division, so a 5 px stroke insets by 2.
        RectF r2 = new RectF(_strokeWidth/2, _strokeWidth/2, c.getClipBounds().right-(_strokeWidth/2), c.getClipBounds().bottom-(_strokeWidth/2));
        m.setRectToRect(r1, r2, Matrix.ScaleToFit.FILL);
        c.concat(m);

        s.draw(c, strokepaint);
    }
}
