package com.norvirex.android.viewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots under a pager: one per page, the current one dark. */
public class ScrollingPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public ScrollingPagerIndicator(Context context) {
        super(context);
    }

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

    public void setViewPager(ViewPager pager) {
        attachToPager(pager);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float radius = getHeight() / 2f;
        float start = (getWidth() - (count * 3 - 1) * radius) / 2f + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * 3 * radius, radius, radius, paint);
        }
    }
}
