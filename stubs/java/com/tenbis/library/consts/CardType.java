// Stand-in for the tenbis credit-card input library (JitPack only): card brands by number prefix.
package com.tenbis.library.consts;

public enum CardType {
    VISA, MASTERCARD, AMEX, RUPAY, UNKNOWN;

    public static CardType of(String number) {
        if (number.startsWith("4")) return VISA;
        if (number.matches("5[1-5].*|2[2-7].*")) return MASTERCARD;
        if (number.matches("3[47].*")) return AMEX;
        if (number.matches("60.*|65.*|81.*|82.*")) return RUPAY;
        return UNKNOWN;
    }
}
