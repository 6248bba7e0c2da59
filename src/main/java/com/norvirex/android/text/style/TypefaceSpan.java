/*
 * Applies one typeface to spanned text for both measuring and drawing, loading each asset font
 * once and sharing it through a static cache.
 */
package com.norvirex.android.text.style;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/** Draws text in a font of the app's assets, at the path that the font_* strings give (e.g. "fonts/RobotoSlab-Regular.ttf"). */
public class TypefaceSpan extends MetricAffectingSpan {
    /**
     * Keyed by asset path and shared by every span; entries are never removed.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<>();
    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        Typeface cached = CACHE.get(fontName);
        if (cached == null) {
            cached = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
            CACHE.put(fontName, cached);
        }
        typeface = cached;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
