// Stand-in for Razorpay's SDK (see Razorpay.java): lists the installed apps that take UPI payments.
package com.razorpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class BaseRazorpay {
    public interface UpiAppsCallback {
        void onReceiveUpiSupportedApps(List<ApplicationDetails> apps);
    }

    public static void getAppsWhichSupportUpi(Context context, UpiAppsCallback callback) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationDetails> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            // The icon stays empty here, where Razorpay's SDK gives the app icon in base64.
            apps.add(new ApplicationDetails(String.valueOf(info.loadLabel(pm)), "", info.activityInfo.packageName));
        }
        callback.onReceiveUpiSupportedApps(apps);
    }
}
