/*
 * Clips the image to a circle before drawing it and can add a white ring in the foreground pass.
 * Both steps use the same centre and take half the smaller side as the radius.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image shown in a circle (e.g. a profile photo). */
public class CircleImageView extends AppCompatImageView {
    /**
     * Reused on every draw so that onDraw allocates no new Path.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw because the view's size can change between layouts. For 100×80 the
        // circle is centred at (50, 40) with radius 40.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Clipping comes before super.onDraw, so image pixels outside the circle are never
        // painted.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }

    // Used by the wagon wheel
    private int borderWidth;
    private final android.graphics.Paint borderPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    public int getBorderWidth() {
        return borderWidth;
    }

    /** A white ring of that width (pixels) round the image; 0: none. */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (borderWidth <= 0) return;
        borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
        borderPaint.setColor(android.graphics.Color.WHITE);
        borderPaint.setStrokeWidth(borderWidth);
        // A stroke is centred on its path, so the radius is shrunk by half the width. With a side
        // of 80 and width 8, the radius is 36 and the ring spans 32 to 40, meeting the edge.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (Math.min(getWidth(), getHeight()) - borderWidth) / 2f, borderPaint);
    }
}
