/*
 * Carries what the map clustering library needs for one ground marker (position, title, snippet),
 * plus the list row it matches and the Ground it stands for. All fields are final and set once in
 * the constructor.
 */
package com.norvirex.norvirex.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/** A ground's marker on the ground search map: its place, name, distance and list position. */
public class GroundClusterItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final int itemPosition;
    private final Ground ground;

    public GroundClusterItem(double latitude, double longitude, String title, String snippet, int itemPosition, Ground ground) {
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so out-of-range
        // coordinates are moved rather than rejected.
        this.position = new LatLng(latitude, longitude);
        this.title = title;
        this.snippet = snippet;
        this.itemPosition = itemPosition;
        this.ground = ground;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public Ground getGround() {
        return ground;
    }
}
