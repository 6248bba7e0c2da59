package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/** Places stand-in: the place fetched. */
public final class FetchPlaceResponse {
    private final Place place;

    FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
