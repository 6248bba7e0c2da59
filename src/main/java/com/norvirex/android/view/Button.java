/*
 * Adds nothing to AppCompatButton; both constructors pass the context and layout attributes
 * straight through to it.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's button. */
public class Button extends AppCompatButton {
    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
