// Stand-in for Razorpay's SDK (see Razorpay.java): an installed UPI app.
package com.razorpay;

public class ApplicationDetails {
    private final String appName;
    private final String iconBase64;
    private final String packageName;

    public ApplicationDetails(String appName, String iconBase64, String packageName) {
        this.appName = appName;
        this.iconBase64 = iconBase64;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconBase64() {
        return iconBase64;
    }

    public String getPackageName() {
        return packageName;
    }
}
