package com.norvirex.android.viewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots under a pager, one per page, the current one filled. */
public class ScrollingPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        float start = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * 4 * radius, getHeight() / 2f, radius, paint);
        }
    }
}
