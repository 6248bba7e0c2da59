/*
 * Changes only the distance that LinearSnapHelper scrolls to its chosen item. The choice of item
 * stays the parent's.
 */
package com.norvirex.android.view;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Snaps a list's items to its start (Gravity.START) instead of its centre after a fling. */
public class GravitySnapHelper extends LinearSnapHelper {
    private final int gravity;

    public GravitySnapHelper(int gravity, boolean enableSnapLastItem) {
        this.gravity = gravity;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Any other gravity, and every vertical list, keeps LinearSnapHelper's centring.
        if (gravity != Gravity.START || !layoutManager.canScrollHorizontally()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        // The item's left edge, including decorations, minus the list's start padding. An item at
        // 120 px in a list padded by 16 px scrolls 104 px, so it rests on the padding line.
        return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding(), 0};
    }
}
