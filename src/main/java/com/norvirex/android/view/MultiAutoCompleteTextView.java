package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

/** The app's auto-complete text field for a list of entries (e.g. cities, comma separated). */
public class MultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
    public MultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public MultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
