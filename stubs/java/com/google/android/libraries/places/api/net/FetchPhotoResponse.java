package com.google.android.libraries.places.api.net;

import android.graphics.Bitmap;

/** Places stand-in: the photo fetched. */
public final class FetchPhotoResponse {
    private final Bitmap bitmap;

    FetchPhotoResponse(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
