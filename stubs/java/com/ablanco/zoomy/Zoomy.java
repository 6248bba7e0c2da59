// Stand-in for Zoomy (jcenter only, not served here): pinching a registered view scales it, and it
// springs back when the fingers lift.
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class Zoomy {
    private Zoomy() {
    }

    /** Stops pinching the view. */
    public static void unregister(View view) {
        view.setOnTouchListener(null);
    }

    public static class Builder {
        private final Activity activity;
        private View target;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View view) {
            target = view;
            return this;
        }

        public void register() {
            View view = target;
            ScaleGestureDetector detector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    float scale = Math.max(1f, Math.min(4f, view.getScaleX() * d.getScaleFactor()));
                    // This stub scales the registered view itself, clamped to 1–4; Zoomy instead
                    // pinches a zoomed copy drawn over the activity's window.
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }
            });
            view.setOnTouchListener((v, event) -> {
                detector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                return event.getPointerCount() > 1 || detector.isInProgress();
            });
        }
    }
}
