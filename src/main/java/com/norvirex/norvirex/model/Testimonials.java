/*
 * Plain Gson holder for one testimonial, with a getter and a setter per field and no logic of its
 * own.
 */
package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** A user's testimonial: who, how many stars, what they said. */
public class Testimonials {
    @SerializedName("name")
    private String name;
    @SerializedName("profile_photo")
    private String profilePhoto;
    /**
     * isPlayerPro and rating are boxed Integers, so they are null when the server omits them.
     * Unboxing either into an int without a check throws a NullPointerException.
     */
    @SerializedName("is_player_pro")
    private Integer isPlayerPro;
    @SerializedName("rating")
    private Integer rating;
    @SerializedName("body_content")
    private String bodyContent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public Integer getIsPlayerPro() {
        return isPlayerPro;
    }

    public void setIsPlayerPro(Integer isPlayerPro) {
        this.isPlayerPro = isPlayerPro;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    /**
     * The text comes back exactly as it was set or parsed; nothing here trims or limits it.
     */
    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }
}
