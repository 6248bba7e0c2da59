package com.norvirex.norvirex.model;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** A photo or video: on the server (an http URL) or a local file still to upload. */
public class Media implements android.os.Parcelable {
    @SerializedName("media_id")
    private Integer mediaId;
    @SerializedName("media_url")
    private String mediaUrl;
    @SerializedName("media_type")
    private String mediaType;
    @SerializedName("is_photo")
    private Integer isPhoto;
    @SerializedName("uploaded_by")
    private String uploadedBy;
    @SerializedName("orientation")
    private String orientation;

    public Media() {
    }

    /** A server's media: its id, type ("image", "video"), URL, uploader, thumbnail (unused here) and orientation. */
    public Media(int mediaId, String mediaType, String mediaUrl, String uploadedBy, String thumbnail, String orientation) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.mediaUrl = mediaUrl;
        this.uploadedBy = uploadedBy;
        this.orientation = orientation;
    }

    public Integer getMediaId() {
        return mediaId;
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getIsPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(Integer isPhoto) {
        this.isPhoto = isPhoto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Media.class);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    // Used by the services photo gallery
    /** A photo still on the device (its path), not uploaded yet: mediaId 0. */
    public Media(String mediaUrl) {
        this.mediaId = 0;
        this.mediaUrl = mediaUrl;
    }

    /** A server's media as an upload answers it (the keys of the constructor above, the URL under "media"). */
    public Media(org.json.JSONObject json) {
        this(json.optInt("media_id"), json.optString("media_type"), json.optString("media"),
                json.optString("uploaded_by"), "", json.optString("orientation"));
    }
}
