/*
 * Watches each gesture in onInterceptTouchEvent and claims it once the finger has moved down past
 * the touch slop. onTouchEvent then moves the layout by the downward distance and reports
 * progress. On release it completes or springs back, and it calls Callback at the start, during
 * the pull and at the end. startY and pulling are shared between the two hooks.
 */
package com.norvirex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that the user pulls down to close: its content follows the finger, and a pull past a
 * quarter of its height completes (else it springs back).
 */
public class PullDownLayout extends FrameLayout {
    public interface Callback {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    private final int touchSlop;
    private Callback callback;
    /**
     * Raw screen coordinates, because setTranslationY moves the view itself and would shift any
     * local coordinates along with the finger.
     */
    private float startY;
    private boolean pulling;

    public PullDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Each new gesture clears the previous pull state.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getRawY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling
                && event.getRawY() - startY > touchSlop) {
            pulling = true;
            if (callback != null) callback.onPullStart();
        }
        // Once true, the parent takes over the rest of the gesture and children receive a cancel.
        return pulling;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped at zero, so dragging above the starting point leaves the layout in place instead
        // of lifting it.
        float dy = Math.max(0f, event.getRawY() - startY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationY(dy);
                // Progress is the fraction of the height pulled, capped at 1. With height 800 and
                // dy 200 it is 0.25. Math.max(1, …) avoids dividing by zero before layout.
                if (callback != null) callback.onPull(Math.min(1f, dy / Math.max(1, getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // With height 800, a release beyond 200 px completes. On completion the
                // translation is left as it is, so the callback decides what happens to the view.
                if (dy > getHeight() / 4f) {
                    if (callback != null) callback.onPullComplete();
                } else {
                    setTranslationY(0f);
                    if (callback != null) callback.onPullCancel();
                }
                return true;
            default:
                // Returning true for every action keeps the rest of the gesture coming to this
                // view.
                return true;
        }
    }
}
