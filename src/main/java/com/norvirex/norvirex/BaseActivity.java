package com.norvirex.norvirex;

import android.view.View;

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
}
