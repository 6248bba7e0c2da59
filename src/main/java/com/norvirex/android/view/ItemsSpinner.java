package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** A drop-down of the given items (e.g. a brand ad's positions); selectedIndex is the chosen one's. */
public class ItemsSpinner extends androidx.appcompat.widget.AppCompatSpinner {
    private List<Integer> items = new ArrayList<>();

    public ItemsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Integer> getItems() {
        return items;
    }

    public void setItems(List<Integer> items) {
        this.items = items;
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
    }

    public int getSelectedIndex() {
        return getSelectedItemPosition();
    }
}
