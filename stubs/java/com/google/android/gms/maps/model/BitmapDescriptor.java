// Stand-in for Google Play services' map (the maps SDK can't run here): a marker's icon, never drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
