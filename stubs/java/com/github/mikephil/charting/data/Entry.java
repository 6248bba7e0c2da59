// Stand-in for MPAndroidChart 3.0: one point, with its icon and the data it carries.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private final float x;
    private final float y;
    private final Drawable icon;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null, null);
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Object getData() {
        return data;
    }
}
