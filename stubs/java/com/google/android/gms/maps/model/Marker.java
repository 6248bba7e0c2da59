// Stand-in for Google Play services' map (the maps SDK can't run here): a marker that the map keeps
// (in the list given) and does not draw, so its visibility changes nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> keptIn;
    private LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    public Marker(List<Marker> keptIn, MarkerOptions options) {
        this.keptIn = keptIn;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
    }

    public void remove() {
        keptIn.remove(this);
    }
}
