package com.google.android.libraries.places.api.model;

import java.util.List;

/** Places stand-in: a place with the fields that were asked for (others are null). */
public final class Place {
    public enum Field { PHOTO_METADATAS }

    private final List<PhotoMetadata> photoMetadatas;

    public Place(List<PhotoMetadata> photoMetadatas) {
        this.photoMetadatas = photoMetadatas;
    }

    public List<PhotoMetadata> getPhotoMetadatas() {
        return photoMetadatas;
    }
}
