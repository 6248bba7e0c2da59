package com.norvirex.norvirex.model;

import java.io.Serializable;

/** A photo or video of a listing (ground, shop, academy …), as the server sends it. */
public class Media implements Serializable {
    private int mediaId;
    private String mediaType;
    private String mediaUrl;
    private String uploadedBy;
    private String thumbnail;
    private String orientation;
    private int isPhoto = 1;

    public Media() {
    }

    public Media(int mediaId, String mediaType, String mediaUrl, String uploadedBy, String thumbnail, String orientation) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.mediaUrl = mediaUrl;
        this.uploadedBy = uploadedBy;
        this.thumbnail = thumbnail;
        this.orientation = orientation;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public String getOrientation() {
        return orientation;
    }

    public int getIsPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(int isPhoto) {
        this.isPhoto = isPhoto;
    }
}
