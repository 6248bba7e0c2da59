// Stand-in for Razorpay's custom-UI checkout (a billing service: not served here, not rebuilt).
// It checks the checkout options as the SDK would and answers each payment as unpaid (a payment
// error); only a test's own call to succeedNextPayment makes the next payment succeed.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Razorpay extends BaseRazorpay {
    private static String nextPaymentId;

    private final Activity activity;
    private WebView webView;

    public Razorpay(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the next submitted payment succeeds with this payment id. */
    public static void succeedNextPayment(String paymentId) {
        nextPaymentId = paymentId;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /** Checks that VPA is of the form name@handle. */
    public void isValidVpa(String vpa, ValidateVpaCallback callback) {
        try {
            boolean valid = vpa != null && vpa.matches("[A-Za-z0-9._-]{2,}@[A-Za-z]{2,}");
            callback.onResponse(new JSONObject().put("vpa", vpa).put("success", valid));
        } catch (Exception e) {
            callback.onFailure();
        }
    }

    /** The options must hold an amount, a currency, a method, a contact and an e-mail. */
    public void validateFields(JSONObject options, ValidationListener listener) {
        for (String field : new String[]{"amount", "currency", "method", "contact", "email"}) {
            if (options.optString(field).isEmpty()) {
                Map<String, String> error = new HashMap<>();
                error.put("field", field);
                error.put("description", field + " is required");
                listener.onValidationError(error);
                return;
            }
        }
        listener.onValidationSuccess();
    }

    public void submit(JSONObject options, PaymentResultWithDataListener listener) {
        final String paymentId = nextPaymentId;
        nextPaymentId = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject data = new JSONObject().put("order_id", options.optString("order_id"));
                if (paymentId != null) {
                    data.put("razorpay_payment_id", paymentId);
                    listener.onPaymentSuccess(paymentId, new PaymentData(data));
                } else {
                    String error = new JSONObject().put("error", new JSONObject()
                            .put("code", "BAD_REQUEST_ERROR").put("description", "Payment not completed")).toString();
                    listener.onPaymentError(0, error, new PaymentData(data));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }
}
