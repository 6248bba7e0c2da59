// Stand-in for the tenbis credit-card input library (JitPack only): a card that passed the checks.
package com.tenbis.library.models;

public class CreditCard {
    private final String cardNumber;
    private final int expiryMonth;
    private final int expiryYear;
    private final String cvv;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public String getCvv() {
        return cvv;
    }
}
