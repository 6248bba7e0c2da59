/*
 * Adds nothing to AppCompatAutoCompleteTextView; both constructors pass the context and layout
 * attributes straight to the appcompat base.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** The app's auto-complete text field. */
public class AutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public AutoCompleteTextView(Context context) {
        super(context);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
