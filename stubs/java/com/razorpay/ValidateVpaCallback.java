// Stand-in for Razorpay's SDK (see Razorpay.java).
package com.razorpay;

import org.json.JSONObject;

public interface ValidateVpaCallback {
    void onResponse(JSONObject response);

    void onFailure();
}
