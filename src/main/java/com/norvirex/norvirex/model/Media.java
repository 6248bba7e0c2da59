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
}
