package com.norvirex.norvirex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.norvirex.norvirex.insights.PermissionResultCallback;

/** The base of the app's screens: screenshot sharing (ScreenCaptureActivity). */
public class BaseActivity extends ScreenCaptureActivity {

    /**
     * Shows the no-connection view in place of the content; a tap on it shows the content again
     * and runs retry.
     */
    public void loadNoInternetConnectionView(int layoutNoInternet, int contentLayout, View.OnClickListener retry) {
        View noInternet = findViewById(layoutNoInternet);
        View content = findViewById(contentLayout);
        noInternet.setVisibility(View.VISIBLE);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        noInternet.setOnClickListener(v -> {
            noInternet.setVisibility(View.GONE);
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
            if (retry != null) {
                retry.onClick(v);
            }
        });
    }

    /** The no-connection view with no retry: a tap only shows the content again. */
    public void loadNoInternetConnectionView(int layoutNoInternet, int contentLayout) {
        loadNoInternetConnectionView(layoutNoInternet, contentLayout, null);
    }

    private PermissionResultCallback permissionCallback;

    /**
     * True when the permission is granted; else asks for it, and the answer goes to callback
     * (denied for good when the system would not ask again).
     */
    public boolean checkPermissions(android.app.Activity activity, PermissionResultCallback callback, int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        permissionCallback = callback;
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultCallback callback = permissionCallback;
        permissionCallback = null;
        if (callback == null || permissions.length == 0) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted(requestCode);
        } else {
            callback.permissionDenied(requestCode, !shouldShowRequestPermissionRationale(permissions[0]));
        }
    }

    /** Explains that a denied permission is given in the app's settings, and opens them. */
    public void openSettingsDialog(android.app.Activity activity, int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_not_granted)
                .setPositiveButton(R.string.btn_ok, (d, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Opens url in the device's browser. */
    public void openDefaultAppBrowser(String url) {
        startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }

    /** Opens url in a browser (the device's; no in-app one is built). */
    public void openInAppBrowser(String url) {
        openDefaultAppBrowser(url);
    }
}
