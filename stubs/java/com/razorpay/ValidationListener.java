// Stand-in for Razorpay's SDK (see Razorpay.java).
package com.razorpay;

import java.util.Map;

public interface ValidationListener {
    void onValidationSuccess();

    void onValidationError(Map<String, String> error);
}
