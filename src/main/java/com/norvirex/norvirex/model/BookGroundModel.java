package com.norvirex.norvirex.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A ground listed for booking (or a user's own listed ground), as the server sends it. */
public class BookGroundModel implements Serializable {
    private int groundId;
    private String name;
    private int isAvailableForBooking;
    private int isBooked;
    private int bookingAppGroundId;
    private String media;
    private String cityName;
    private int isActive;
    private int isPublish;

    public BookGroundModel() {
    }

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
}
