package com.norvirex.android.showcase;

import android.view.View;

/** Told which view of a showcase was tapped: its id, and the view. */
public interface ShowcaseListener {
    void onShowCaseCleared(int showcaseId, View anchorView);
}
