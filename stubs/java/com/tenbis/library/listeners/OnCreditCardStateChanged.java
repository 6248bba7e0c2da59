// Stand-in for the tenbis credit-card input library (JitPack only).
package com.tenbis.library.listeners;

import com.tenbis.library.consts.CardType;
import com.tenbis.library.models.CreditCard;

public interface OnCreditCardStateChanged {
    void onCreditCardValid(CreditCard creditCard);

    void onCreditCardNumberValid(String creditCardNumber);

    void onCreditCardExpirationDateValid(int expirationMonth, int expirationYear);

    void onCreditCardCvvValid(String cvv);

    void onCreditCardTypeFound(CardType cardType);

    void onInvalidCardTyped();
}
