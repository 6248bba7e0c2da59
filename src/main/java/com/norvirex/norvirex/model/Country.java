package com.norvirex.norvirex.model;

/** A country with its dialling code and the length that its mobile numbers have. */
public class Country {
    private final int pkCountryId;
    private final String countryName;
    private final String countryCode;
    private final int mobileMinLength;
    private final int mobileMaxLength;

    public Country(int pkCountryId, String countryName, String countryCode, int mobileMinLength, int mobileMaxLength) {
        this.pkCountryId = pkCountryId;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.mobileMinLength = mobileMinLength;
        this.mobileMaxLength = mobileMaxLength;
    }

    public int getPkCountryId() {
        return pkCountryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getMobileMinLength() {
        return mobileMinLength;
    }

    public int getMobileMaxLength() {
        return mobileMaxLength;
    }
}
