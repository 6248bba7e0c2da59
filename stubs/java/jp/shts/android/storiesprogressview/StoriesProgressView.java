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
    private long tickStarted;
    private long elapsedBefore;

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
        elapsedBefore = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((ProgressBar) getChildAt(i)).setProgress(i < index ? 1000 : 0);
        }
        if (index >= getChildCount()) {
            return;
        }
        tick();
    }

    /** Fills the current bar from where it stood (elapsedBefore) until its duration is over. */
    private void tick() {
        long started = SystemClock.uptimeMillis();
        ticker = new Runnable() {
            @Override
            public void run() {
                long elapsed = elapsedBefore + SystemClock.uptimeMillis() - started;
                ((ProgressBar) getChildAt(current)).setProgress((int) Math.min(1000, elapsed * 1000 / duration));
                if (elapsed < duration) {
                    postDelayed(this, 50);
                } else {
                    skip();
                }
            }
        };
        tickStarted = started;
        postDelayed(ticker, 50);
    }

    /** Holds the current bar where it is. */
    public void pause() {
        if (ticker != null) {
            elapsedBefore += SystemClock.uptimeMillis() - tickStarted;
            destroy();
        }
    }

    /** Goes on filling the current bar after a pause. */
    public void resume() {
        if (ticker == null && current >= 0 && current < getChildCount()) {
            tick();
        }
    }

    /** Ends the current story: the next one starts (onNext), or after the last, onComplete. */
    public void skip() {
        if (current + 1 < getChildCount()) {
            if (listener != null) listener.onNext();
            play(current + 1);
        } else {
            destroy();
            if (current >= 0 && current < getChildCount()) ((ProgressBar) getChildAt(current)).setProgress(1000);
            if (listener != null) listener.onComplete();
        }
    }

    /** Goes back to the previous story (onPrev); on the first one it starts again. */
    public void reverse() {
        if (current > 0) {
            if (listener != null) listener.onPrev();
            play(current - 1);
        } else {
            play(0);
        }
    }

    public void destroy() {
        if (ticker != null) {
            removeCallbacks(ticker);
            ticker = null;
        }
    }
}
