/*
 * Adds nothing to AppCompatCheckBox; both constructors pass the context and layout attributes
 * straight through to it.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/** The app's check box. */
public class CheckBox extends AppCompatCheckBox {
    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
