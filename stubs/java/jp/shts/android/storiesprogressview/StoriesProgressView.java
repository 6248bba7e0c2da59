// Stand-in for the Stories library's StoriesProgressView (served only by JitPack, not here): a
// row of one progress bar per story, filled one after another over the story's duration.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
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
    private Runnable ticker;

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
        long started = SystemClock.uptimeMillis();
        ticker = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - started;
                ((ProgressBar) getChildAt(current)).setProgress((int) Math.min(1000, elapsed * 1000 / duration));
                if (elapsed < duration) {
                    postDelayed(this, 50);
                } else if (current + 1 < getChildCount()) {
                    if (listener != null) listener.onNext();
                    play(current + 1);
                } else if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        postDelayed(ticker, 50);
    }

    public void destroy() {
        if (ticker != null) {
            removeCallbacks(ticker);
            ticker = null;
        }
    }
}
