// Stand-in for Razorpay's SDK (see Razorpay.java): the data that comes with a payment result.
package com.razorpay;

import org.json.JSONObject;

public class PaymentData {
    private final JSONObject data;

    public PaymentData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
