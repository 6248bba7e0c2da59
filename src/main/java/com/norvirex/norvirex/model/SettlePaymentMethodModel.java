package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** A way to settle an expense share (cash, UPI, …). */
public class SettlePaymentMethodModel {
    @SerializedName("payment_method_id")
    private int paymentMethodId;
    @SerializedName("payment_method")
    private String paymentMethod;

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
