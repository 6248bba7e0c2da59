/*
 * Measures the text as if it were horizontal, then swaps the two sizes. It draws the text layout
 * itself on a canvas that is moved to the bottom-left corner and turned −90°.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/** A text view turned a quarter to the left, read from bottom to top (a chart's y-axis title). */
public class VerticalTextView extends TextView {
    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped, so the available height limits the line length. A text
        // that would be 300×40 then measures 40×300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The view is first moved down by its height, then rotated −90°, so the text's x-axis runs
        // upward from the bottom-left corner. The padding offsets then apply in that turned frame.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        // The text layout is drawn directly instead of through TextView.onDraw, so the paint's
        // colour and drawable state must be set here to follow the current state, such as pressed
        // or disabled.
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();
        getLayout().draw(canvas);
        canvas.restore();
    }
}
