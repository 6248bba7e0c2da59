package com.norvirex.android.util;

public class AppConstants {
    /** The app's shared preferences file. */
    public static final String APP_PREF = "norvirex_app_pref";
    /** Plan types of live streaming and score ticker: one match, or a bundle of matches. */
    public static final String LIVE_STREAM_PLAN_MATCH = "match";
    public static final String LIVE_STREAM_PLAN_BULK = "bulk";
}
