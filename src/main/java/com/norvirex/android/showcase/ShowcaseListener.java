package com.norvirex.android.showcase;

import android.view.View;

/** Told which view of a showcase was tapped: its id, and the view. */
public interface ShowcaseListener {
    void onShowcaseEvent(int viewId, View view);
}
