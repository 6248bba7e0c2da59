package com.norvirex.android.util;

/** Keys that the screens share. */
public class AppConstants {
    /** The app's own preferences file. */
    public static final String APP_PREF = "app_pref";
}
