package com.norvirex.android.util;

public class AppConstants {
    /** The app's shared preferences file. */
    public static final String APP_PREF = "norvirex_app_pref";
}
