package com.norvirex.android.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * The bars that screens show at the bottom: an error (red), a warning (amber) or a success
 * (green) message, with an optional title above it. Kotlin callers use the extension functions of
 * BottomBars.kt.
 */
public class CommonUtilsKt {
    static final int ERROR = Color.parseColor("#C62828");
    static final int WARNING = Color.parseColor("#F9A825");
    static final int SUCCESS = Color.parseColor("#2E7D32");

    public static void showBottomErrorBar(Activity activity, String message) {
        showBottomBar(activity, ERROR, "", message);
    }

    public static void showBottomErrorBar(Activity activity, String title, String message) {
        showBottomBar(activity, ERROR, title, message);
    }

    public static void showBottomWarningBar(Activity activity, String message) {
        showBottomBar(activity, WARNING, "", message);
    }

    public static void showBottomWarningBar(Activity activity, String title, String message) {
        showBottomBar(activity, WARNING, title, message);
    }

    /** A warning with two actions (e.g. upgrade / not now); it stays until one dismisses it. */
    public static void showBottomWarningBar(Activity activity, String title, String message,
                                            String positiveText, com.norvirex.android.flashbar.Flashbar.OnActionTapListener positive,
                                            String negativeText, com.norvirex.android.flashbar.Flashbar.OnActionTapListener negative) {
        if (activity != null && !activity.isFinishing()) {
            com.norvirex.android.flashbar.Flashbar.show(activity, WARNING, title, message, positiveText, positive, negativeText, negative);
        }
    }

    public static void showBottomSuccessBar(Activity activity, String message) {
        showBottomBar(activity, SUCCESS, "", message);
    }

    public static void showBottomSuccessBar(Activity activity, String title, String message) {
        showBottomBar(activity, SUCCESS, title, message);
    }

    /** The bar manager keeps a bar that waits for another to go only weakly: the latest bar is held here until it is dismissed. */
    private static Snackbar latestBar;

    static Snackbar showBottomBar(Activity activity, int color, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        String text = TextUtils.isEmpty(title) ? String.valueOf(message) : title + "\n" + message;
        View root = activity.findViewById(android.R.id.content);
        Snackbar bar = Snackbar.make(root, text, Snackbar.LENGTH_LONG);
        bar.getView().setBackgroundColor(color);
        bar.setTextColor(color == WARNING ? Color.BLACK : Color.WHITE);
        latestBar = bar;
        bar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar dismissed, int event) {
                if (latestBar == dismissed) {
                    latestBar = null;
                }
            }
        });
        bar.show();
        return bar;
    }
}
