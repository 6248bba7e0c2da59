// Stand-in for the tenbis credit-card input library (JitPack only): number, expiry (MM/YY) and CVV
// fields in one row, checked as they are typed (Luhn number, expiry not past, 3-4 digit CVV).
package com.tenbis.library.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.listeners.OnCreditCardStateChanged;
import com.tenbis.library.models.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CompactCreditCardInput extends LinearLayout {
    private final EditText cardNumberInput;
    private final EditText cardExpirationDateInput;
    private final EditText cardCvvNumberInput;
    private final List<OnCreditCardStateChanged> listeners = new ArrayList<>();

    public CompactCreditCardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardNumberInput = field(context, "Card number", 3);
        cardExpirationDateInput = field(context, "MM/YY", 1);
        cardCvvNumberInput = field(context, "CVV", 1);
    }

    private EditText field(Context context, String hint, int weight) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                notifyState(input);
            }
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return input;
    }

    public void attachLifecycle(Lifecycle lifecycle) {
    }

    public void addOnCreditCardStateChangedListener(OnCreditCardStateChanged listener) {
        listeners.add(listener);
    }

    public EditText getCardNumberInput() {
        return cardNumberInput;
    }

    public EditText getCardExpirationDateInput() {
        return cardExpirationDateInput;
    }

    public EditText getCardCvvNumberInput() {
        return cardCvvNumberInput;
    }

    private String number() {
        return cardNumberInput.getText().toString().replaceAll("\\D", "");
    }

    public boolean getCardNumberValid() {
        String n = number();
        if (n.length() < 12 || n.length() > 19) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Month and four-digit year of a well-formed MM/YY expiry, else null. */
    private int[] expiry() {
        String e = cardExpirationDateInput.getText().toString();
        if (!e.matches("(0[1-9]|1[0-2])/?\\d{2}")) return null;
        return new int[]{Integer.parseInt(e.substring(0, 2)), 2000 + Integer.parseInt(e.substring(e.length() - 2))};
    }

    public boolean getCardDateValid() {
        int[] e = expiry();
        if (e == null) return false;
        Calendar now = Calendar.getInstance();
        return e[1] * 12 + e[0] >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    public boolean getCardCvvValid() {
        return cardCvvNumberInput.getText().toString().matches("\\d{3,4}");
    }

    private void notifyState(EditText changed) {
        for (OnCreditCardStateChanged listener : listeners) {
            if (changed == cardNumberInput) {
                if (getCardNumberValid()) {
                    listener.onCreditCardTypeFound(CardType.of(number()));
                    listener.onCreditCardNumberValid(number());
                } else if (number().length() >= 12) {
                    listener.onInvalidCardTyped();
                }
            } else if (changed == cardExpirationDateInput && getCardDateValid()) {
                listener.onCreditCardExpirationDateValid(expiry()[0], expiry()[1]);
            } else if (changed == cardCvvNumberInput && getCardCvvValid()) {
                listener.onCreditCardCvvValid(cardCvvNumberInput.getText().toString());
            }
            if (getCardNumberValid() && getCardDateValid() && getCardCvvValid()) {
                listener.onCreditCardValid(new CreditCard(number(), expiry()[0], expiry()[1],
                        cardCvvNumberInput.getText().toString()));
            }
        }
    }
}
