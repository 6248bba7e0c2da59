package com.norvirex.norvirex.database;

/** The local database's tables and columns. */
public final class NorviRexContract {
    private NorviRexContract() {
    }

    public static final class UserMaster {
        public static final String TABLE = "user_master";
        public static final String C_PK_USERID = "pk_userid";
        public static final String C_NAME = "name";
        public static final String C_EMAIL = "email";
        public static final String C_MOBILE = "mobile";
    }

    public static final class CountryMaster {
        public static final String TABLE = "country_master";
        public static final String C_PK_COUNTRYID = "pk_countryid";
        public static final String C_MOBILE_MIN_LENGTH = "mobile_min_length";
        public static final String C_MOBILE_MAX_LENGTH = "mobile_max_length";
    }
}
