// Stand-in for the ColorPicker library's ColorGradientView (JitPack only). A wide view is a panel
// of hues (across) and saturations (down); a flat strip is the brightness of the current colour.
// A touch picks the colour under it and tells the listener; setColor only moves the pointer.
package com.github.gzuliyujiang.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ColorGradientView extends View {
    private final float[] hsv = {0f, 0f, 0f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable pointer;
    private OnColorChangedListener listener;

    public ColorGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isStrip() {
        return getHeight() * 4 < getWidth();
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setPointerDrawable(int resId) {
        pointer = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** The colour at a point of this view. */
    int colorAt(float x, float y) {
        float fx = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
        float fy = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        if (isStrip()) return Color.HSVToColor(new float[]{hsv[0], hsv[1], fx});
        return Color.HSVToColor(new float[]{fx * 360f, 1f - fy, hsv[2] == 0f ? 1f : hsv[2]});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int color = colorAt(event.getX(), event.getY());
        Color.colorToHSV(color, hsv);
        invalidate();
        if (listener != null) listener.onColorChanged(this, color);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (isStrip()) {
            paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK,
                    Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
        } else {
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
        }
        paint.setShader(null);
        if (pointer != null) {
            int x = Math.round(isStrip() ? hsv[2] * w : hsv[0] / 360f * w);
            int y = isStrip() ? h / 2 : Math.round((1f - hsv[1]) * h);
            int r = Math.min(h, 48) / 2;
            pointer.setBounds(x - r, y - r, x + r, y + r);
            pointer.draw(canvas);
        }
    }
}
