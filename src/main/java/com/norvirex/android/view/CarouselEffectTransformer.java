package com.norvirex.android.view;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Shrinks and fades the pages beside the current one, so that a pager reads as a carousel. */
public class CarouselEffectTransformer implements ViewPager.PageTransformer {
    private final boolean vertical;

    public CarouselEffectTransformer(Context context, boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - 0.15f * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.4f * offset);
    }
}
