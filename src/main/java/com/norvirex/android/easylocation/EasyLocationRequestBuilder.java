/*
 * Gathers a LocationRequest and a fallback delay through chained setters that each return the
 * builder, and build() hands both to an EasyLocationRequest.
 */
package com.norvirex.android.easylocation;

import com.google.android.gms.location.LocationRequest;

/** Builds an EasyLocationRequest. */
public class EasyLocationRequestBuilder {
    private LocationRequest locationRequest = new LocationRequest();
    /**
     * Left unset it stays 0, so LocationBaseActivity posts its last-known fallback with no delay.
     */
    private long fallBackToLastLocationTime;

    public EasyLocationRequestBuilder setLocationRequest(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
        return this;
    }

    public EasyLocationRequestBuilder setFallBackToLastLocationTime(long fallBackToLastLocationTime) {
        this.fallBackToLastLocationTime = fallBackToLastLocationTime;
        return this;
    }

    public EasyLocationRequest build() {
        return new EasyLocationRequest(locationRequest, fallBackToLastLocationTime);
    }
}
