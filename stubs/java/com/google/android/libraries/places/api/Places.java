package com.google.android.libraries.places.api;

import android.content.Context;
import android.graphics.Bitmap;
import com.google.android.libraries.places.api.net.PlacesClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's Places SDK, which no registry here serves and whose service can't be
 * reached: an offline Places that knows only the places whose photos it was given
 * ({@link #addPhoto}, a test's call, as an owner would add a photo to the place on Google Maps).
 */
public final class Places {
    private static final Map<String, List<Bitmap>> PHOTOS = new HashMap<>();

    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }

    public static synchronized void addPhoto(String placeId, Bitmap photo) {
        PHOTOS.computeIfAbsent(placeId, id -> new ArrayList<>()).add(photo);
    }

    /** The place's photos, or null for a place that this Places does not know. */
    public static synchronized List<Bitmap> photosOf(String placeId) {
        List<Bitmap> photos = PHOTOS.get(placeId);
        return photos == null ? null : new ArrayList<>(photos);
    }
}
