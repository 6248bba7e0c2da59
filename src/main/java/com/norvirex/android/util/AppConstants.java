package com.norvirex.android.util;

public class AppConstants {
    /** The app's shared preferences file. */
    public static final String APP_PREF = "norvirex_app_pref";
    /** Plan types of live streaming and score ticker: one match, or a bundle of matches. */
    public static final String LIVE_STREAM_PLAN_MATCH = "match";
    public static final String LIVE_STREAM_PLAN_BULK = "bulk";
    public static final String LIVE_STREAM_PLAN_UNLIMITED = "unlimited";
    /** Intent extra: the filter screen serves insights (its own tabs and API). */
    public static final String EXTRA_IS_INSIGHTS_FILTER = "extra_is_insights_filter";
    /** A filter list shown as a titled, searchable section instead of a tab. */
    public static final int COLLAPSIBLE_LAYOUT = 1;
    /** The key of an API answer's data. */
    public static final String EXTRA_DATA = "data";
    /** The camera's preferences file, where it leaves the path of the photo it took. */
    public static final String CAMERA_PREF = "norvirex_camera_pref";
    public static final String KEY_PROFILE_IMAGE_PATH = "key_profile_image_path";

    // Used by the tournament rounds
    /** Preference flags, each followed by a tournament's id: the tournament has rounds / groups. */
    public static final String KEY_ROUND_ADDED = "key_round_added_";
    public static final String KEY_GROUP_ADDED = "key_group_added_";
    // Used by the tournament settings
    /** Prefix of the preference holding a tournament's overs limit (key: prefix + "_" + tournament id). */
    public static final String TOUR_PREF_OVERS = "tour_pref_overs";
}
