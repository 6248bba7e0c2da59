// Stand-in for Nachos (jcenter only, not served here): takes any text as it is; the view's chip
// terminators make the chips.
package com.hootsuite.nachos.validator;

import android.widget.AutoCompleteTextView;

public class ChipifyingNachoValidator implements AutoCompleteTextView.Validator {
    @Override
    public boolean isValid(CharSequence text) {
        return true;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return invalidText;
    }
}
