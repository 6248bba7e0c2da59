package com.google.android.libraries.places.api.model;

import android.graphics.Bitmap;

/** Places stand-in: one photo of a place, fetched in full by PlacesClient.fetchPhoto. */
public final class PhotoMetadata {
    private final Bitmap photo;

    public PhotoMetadata(Bitmap photo) {
        this.photo = photo;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
