package com.norvirex.android.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Turns pages like the faces of a cube while swiping. */
public class CubeTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(position > -1 && position < 1 ? 90f * position : 0f);
    }
}
