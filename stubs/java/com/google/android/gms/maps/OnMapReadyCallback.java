// Stand-in for Google Play services' map (the maps SDK can't run here): what is handed the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
