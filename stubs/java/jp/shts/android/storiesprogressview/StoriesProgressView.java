// Stand-in for the Stories library's StoriesProgressView (served only by JitPack, not here): a
// row of one progress bar per story, filled one after another over the story's duration.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StoriesProgressView extends LinearLayout {
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private long duration = 4000;
    private StoriesListener listener;
    private int current = -1;
    private ValueAnimator animator;

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(1000);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(4, 0, 4, 0);
            addView(bar, params);
        }
    }

    public void setStoryDuration(long duration) {
        this.duration = duration;
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void startStories() {
        play(0);
    }

    private void play(int index) {
        destroy();
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((ProgressBar) getChildAt(i)).setProgress(i < index ? 1000 : 0);
        }
        if (index >= getChildCount()) {
            return;
        }
        ProgressBar bar = (ProgressBar) getChildAt(index);
        animator = ValueAnimator.ofInt(0, 1000).setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> bar.setProgress((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                if (current + 1 < getChildCount()) {
                    if (listener != null) listener.onNext();
                    play(current + 1);
                } else if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animator.start();
    }

    public void destroy() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
