// Stand-in for Google Play services' map (the maps SDK can't run here): a change of the camera's
// target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    /** A null target or a NaN zoom keeps the camera's own. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target, Float.isNaN(zoom) ? camera.zoom : zoom);
    }
}
