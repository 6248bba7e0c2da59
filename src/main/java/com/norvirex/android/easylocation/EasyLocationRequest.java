package com.norvirex.android.easylocation;

import com.google.android.gms.location.LocationRequest;

/** What a screen asks of the location fix: the request's interval and how long to wait before the last known place. */
public class EasyLocationRequest {
    final LocationRequest locationRequest;
    final long fallBackToLastLocationTime;

    EasyLocationRequest(LocationRequest locationRequest, long fallBackToLastLocationTime) {
        this.locationRequest = locationRequest;
        this.fallBackToLastLocationTime = fallBackToLastLocationTime;
    }
}
