/*
 * requestSingleLocationFix either starts a fix at once or parks the request in pendingRequest
 * while the permission dialog is shown, and onRequestPermissionsResult resumes it. startFix
 * registers one shared listener on the enabled providers and posts a fallback on a main-looper
 * handler. Whichever of a fix or the fallback runs first calls stopLocationUpdates, which cancels
 * the other. Updates and the fallback both run on the main looper, so they take turns on one
 * thread.
 */
package com.norvirex.android.easylocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.norvirex.norvirex.BaseActivity;

/**
 * A screen that asks for one location fix: it asks for the location permission when needed, then
 * listens to the enabled providers; when no fix comes within the request's fallback time, it takes
 * the last known place, else reports that none was received. (Google Play services' fused provider
 * can't run here: the platform's LocationManager gives the fix.)
 */
public abstract class LocationBaseActivity extends BaseActivity {
    private static final int REQUEST_LOCATION_PERMISSION = 7001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only while the permission dialog is open, and cleared once its result arrives.
     */
    private EasyLocationRequest pendingRequest;
    /**
     * Created once and then reused, so stopLocationUpdates can unregister it from every provider
     * with a single removeUpdates call.
     */
    private LocationListener listener;
    private Runnable fallback;

    public abstract void onLocationPermissionGranted();

    public abstract void onLocationPermissionDenied();

    public abstract void onLocationReceived(Location location);

    public abstract void onLocationProviderEnabled();

    public abstract void onLocationProviderDisabled();

    public abstract void noLocationReceived();

    /**
     * Either the fine or the coarse permission is enough to start a fix.
     */
    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for one fix; the answer comes to onLocationReceived, or to noLocationReceived. */
    protected void requestSingleLocationFix(EasyLocationRequest request) {
        if (hasPermission()) {
            startFix(request);
        } else {
            pendingRequest = request;
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        // Checks the granted state again instead of reading grantResults, so granting only coarse
        // location still counts.
        if (hasPermission()) {
            onLocationPermissionGranted();
            if (pendingRequest != null) {
                startFix(pendingRequest);
            }
        } else {
            onLocationPermissionDenied();
        }
        // Cleared on both paths, so a denied request is not started by a later grant.
        pendingRequest = null;
    }

    @SuppressWarnings("MissingPermission")
    private void startFix(EasyLocationRequest request) {
        // Clears the previous request's registrations and fallback first, so an old fallback can't
        // report into this request.
        stopLocationUpdates();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        // getProviders(true) lists only enabled providers; the same listener goes on each, and the
        // first fix from any of them ends the request.
        for (String provider : manager.getProviders(true)) {
            enabled = true;
            if (listener == null) {
                listener = location -> {
                    stopLocationUpdates();
                    onLocationReceived(location);
                };
            }
            // A minimum distance of 0 means updates are never held back by movement; the time
            // interval comes from the request's LocationRequest.
            manager.requestLocationUpdates(provider, request.locationRequest.getInterval(), 0f, listener, Looper.getMainLooper());
        }
        if (enabled) {
            onLocationProviderEnabled();
        } else {
            onLocationProviderDisabled();
        }
        // Posted even when no provider is enabled, so a last known place or noLocationReceived
        // still follows.
        fallback = () -> {
            stopLocationUpdates();
            Location last = null;
            // Searches all providers, enabled or not, and keeps the newest fix by getTime(): with
            // one fix at 1000 and another at 2000, the one at 2000 is reported.
            for (String provider : manager.getProviders(false)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                onLocationReceived(last);
            } else {
                noLocationReceived();
            }
        };
        handler.postDelayed(fallback, request.fallBackToLastLocationTime);
    }

    /** Stops listening for a fix. */
    protected void stopLocationUpdates() {
        if (fallback != null) {
            handler.removeCallbacks(fallback);
            fallback = null;
        }
        if (listener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops before super.onDestroy so neither the fallback nor a late fix reaches a destroyed
        // screen.
        stopLocationUpdates();
        super.onDestroy();
    }
}
