/*
 * Holds a listing from the server that is filled in one of three ways: the JSON constructor fills
 * the ground fields, setTournamentData the organiser fields, and setCommentatorData the service
 * fields, each leaving the other fields as they were. The no-argument constructor leaves every
 * field at its default for Gson. The object crosses a Parcel as one Gson JSON string, so every
 * field travels, whichever way it was filled.
 */
package com.norvirex.norvirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A ground listed for booking (or a user's own listed ground), as the server sends it; also a
 * service person's (commentator's) or a tournament organiser's profile.
 */
public class BookGroundModel implements Parcelable {
    private int groundId;
    private String name;
    private int isAvailableForBooking;
    private int isBooked;
    private int bookingAppGroundId;
    private String media;
    private String cityName;
    private int isActive;
    private int isPublish;
    private int serviceId;
    private int cityId;
    private String pMobile;
    private String profilePhoto;
    private String cities;
    private String description;
    private boolean isAllowContact;
    private String experience;
    private String matchCount;
    private String pricePerMatch;
    private String pricePerDay;

    public BookGroundModel() {
    }

    /**
     * Missing keys read as 0 or as the empty string, since optInt and optString fall back to
     * those; the organiser and service fields keep their defaults of 0, null or false.
     */
    public BookGroundModel(JSONObject json) {
        groundId = json.optInt("ground_id");
        name = json.optString("name");
        isAvailableForBooking = json.optInt("is_available_for_booking");
        isBooked = json.optInt("is_booked");
        bookingAppGroundId = json.optInt("booking_app_ground_id");
        media = json.optString("media");
        cityName = json.optString("city_name");
        isActive = json.optInt("is_active");
        isPublish = json.optInt("is_publish");
    }

    public int getGroundId() {
        return groundId;
    }

    public void setGroundId(int groundId) {
        this.groundId = groundId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsAvailableForBooking() {
        return isAvailableForBooking;
    }

    public void setIsAvailableForBooking(int isAvailableForBooking) {
        this.isAvailableForBooking = isAvailableForBooking;
    }

    public int getIsBooked() {
        return isBooked;
    }

    public void setIsBooked(int isBooked) {
        this.isBooked = isBooked;
    }

    public int getBookingAppGroundId() {
        return bookingAppGroundId;
    }

    public void setBookingAppGroundId(int bookingAppGroundId) {
        this.bookingAppGroundId = bookingAppGroundId;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getCityName() {
        return cityName;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsPublish() {
        return isPublish;
    }

    /** A tournament organiser's profile: its id, name, mobile, photo, cities (names, comma separated), note. */
    public void setTournamentData(JSONObject json) {
        // Overwrites name with the organiser's name (the empty string if the key is missing);
        // cityName, cityId and the fee fields keep any earlier values.
        serviceId = json.optInt("tournament_organizer_id");
        name = json.optString("name");
        pMobile = json.optString("mobile");
        profilePhoto = json.optString("photo");
        cities = json.optString("cities");
        description = json.optString("note");
        // Only exactly 1 allows contact: 0, 2, or a missing key (read as 0) all give false.
        isAllowContact = json.optInt("is_allow_contact") == 1;
    }

    /** The user's own commentator service: its id, name, city, mobile, matches, fees, experience, photo. */
    public void setCommentatorData(JSONObject json) {
        // Fills the same serviceId field that the organiser id uses, so getServiceId returns
        // whichever id the last setter wrote.
        serviceId = json.optInt("service_id");
        name = json.optString("name");
        cityId = json.optInt("city_id");
        cityName = json.optString("city_name");
        pMobile = json.optString("mobile");
        // Match count and fees are kept as text; optString turns a numeric JSON value into its
        // text form, so no number is parsed here.
        matchCount = json.optString("match_count");
        pricePerMatch = json.optString("price_per_match");
        pricePerDay = json.optString("price_per_day");
        experience = json.optString("experience");
        profilePhoto = json.optString("profile_photo");
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getpMobile() {
        return pMobile;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getCities() {
        return cities;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAllowContact() {
        return isAllowContact;
    }

    public String getExperience() {
        return experience;
    }

    public String getMatchCount() {
        return matchCount;
    }

    public String getPricePerMatch() {
        return pricePerMatch;
    }

    public String getPricePerDay() {
        return pricePerDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every field, under its Java name, into one string, and createFromParcel must
        // read back exactly that single string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<BookGroundModel> CREATOR = new Creator<BookGroundModel>() {
        @Override
        public BookGroundModel createFromParcel(Parcel in) {
            // Rebuilds the object through Gson rather than a constructor, so any field missing
            // from the string keeps its Java default and the JSON constructor does not run.
            return new Gson().fromJson(in.readString(), BookGroundModel.class);
        }

        @Override
        public BookGroundModel[] newArray(int size) {
            return new BookGroundModel[size];
        }
    };
}
