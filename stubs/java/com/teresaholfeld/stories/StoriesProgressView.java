// Stand-in for the Stories library's StoriesProgressView under its other package name (served
// only by JitPack, not here): the same progress row as the jp.shts stand-in, whose listener it takes.
package com.teresaholfeld.stories;

import android.content.Context;
import android.util.AttributeSet;

public class StoriesProgressView extends jp.shts.android.storiesprogressview.StoriesProgressView {
    public interface StoriesListener extends jp.shts.android.storiesprogressview.StoriesProgressView.StoriesListener {
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
