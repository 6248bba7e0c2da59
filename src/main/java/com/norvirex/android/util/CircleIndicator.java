/*
 * Rebuilds a row of oval dots from the pager's adapter each time the page changes, colouring the
 * dot at getCurrentItem dark and the rest light. setViewPager must run before any dots appear,
 * since showDots reads the stored pager.
 */
package com.norvirex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/** A row of dots, one per page of a ViewPager; the current page's dot is filled dark. */
public class CircleIndicator extends LinearLayout {
    private ViewPager pager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
        showDots();
    }

    private void showDots() {
        // The row is rebuilt from scratch, so the dot count follows the adapter's count at each
        // page change; with no adapter there are no dots.
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int size = Utils.convertDp2Pixels(getContext(), 8);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == pager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot of margin on each side makes every dot take two dot widths, so five pages
            // give a row ten dot sizes wide.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }
}
