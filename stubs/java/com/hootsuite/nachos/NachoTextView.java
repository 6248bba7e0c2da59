// Stand-in for Nachos' NachoTextView (jcenter only, not served here): a text field of chips (tags).
// Text followed by a chip terminator character is a chip; the text after the last terminator is
// still being typed and is not one. Illegal characters are not taken. Chips are kept as text, not
// drawn as bubbles.
package com.hootsuite.nachos;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NachoTextView extends MultiAutoCompleteTextView {
    public interface IllegalCharacterIdentifier {
        boolean isCharacterIllegal(Character character);
    }

    public interface OnChipClickListener {
        void onChipClick(Chip chip, MotionEvent event);
    }

    public interface OnChipRemoveListener {
        void onChipRemove(Chip chip);
    }

    /** Terminator character to its behaviour (0 all, 1 current token, 2 up to the terminator). */
    private final Map<Character, Integer> terminators = new HashMap<>();
    private IllegalCharacterIdentifier illegal;

    public NachoTextView(Context context) {
        super(context);
        init();
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            if (illegal == null) return null;
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (!illegal.isCharacterIllegal(source.charAt(i))) kept.append(source.charAt(i));
            }
            return kept.length() == end - start ? null : kept;
        }});
        setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;
                while (i > 0 && !terminators.containsKey(text.charAt(i - 1))) i--;
                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                while (i < text.length() && !terminators.containsKey(text.charAt(i))) i++;
                return i;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text + " ";
            }
        });
    }

    public void setIllegalCharacterIdentifier(IllegalCharacterIdentifier identifier) {
        illegal = identifier;
    }

    public void addChipTerminator(char character, int behavior) {
        terminators.put(character, behavior);
    }

    public void setNachoValidator(AutoCompleteTextView.Validator validator) {
        setValidator(validator);
    }

    public void enableEditChipOnTouch(boolean moveChipToEnd, boolean chipifyUnterminatedTokens) {
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
    }

    public void setOnChipRemoveListener(OnChipRemoveListener listener) {
    }

    /** The chips' texts, in order: each piece of text that a terminator ends. */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        CharSequence text = getText();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (terminators.containsKey(c)) {
                if (token.toString().trim().length() > 0) values.add(token.toString().trim());
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        return values;
    }
}
