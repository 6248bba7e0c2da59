package com.norvirex.norvirex.database;

/** The local database's tables and columns (cities, grounds and countries cached from the server). */
public final class NorviRexContract {
    private NorviRexContract() {
    }

    public static final class CountryMaster {
        public static final String TABLE = "country_master";
        public static final String C_PK_COUNTRYID = "pk_countryId";
        public static final String C_COUNTRYNAME = "countryName";
        public static final String C_COUNTRYCODE = "countryCode";
        public static final String C_MOBILE_MIN_LENGTH = "mobileMinLength";
        public static final String C_MOBILE_MAX_LENGTH = "mobileMaxLength";
    }

    public static final class CityMaster {
        public static final String TABLE = "city_master";
        public static final String C_PK_CITYID = "pk_cityId";
        public static final String C_CITYNAME = "cityName";
        public static final String C_FK_STATEID = "fk_stateId";
        public static final String C_FK_COUNTRYID = "fk_countryId";
    }

    public static final class GroundMaster {
        public static final String TABLE = "ground_master";
        public static final String C_PK_GROUNDID = "pk_groundId";
        public static final String C_GROUNDNAME = "groundName";
        public static final String C_FK_CITYID = "fk_cityId";
        public static final String C_LATITUDE = "latitude";
        public static final String C_LONGITUDE = "longitude";
    }
}
