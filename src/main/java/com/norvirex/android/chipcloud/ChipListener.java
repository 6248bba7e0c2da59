package com.norvirex.android.chipcloud;

/** Hears the chips of a ChipCloud being chosen and let go. */
public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);

    void chipMaximumLimitExceed();
}
