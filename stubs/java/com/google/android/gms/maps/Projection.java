// Stand-in for Google Play services' map (the maps SDK can't run here): the map is drawn nowhere,
// so all that it shows is its camera's target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(camera.target, camera.target));
    }
}
