package com.norvirex.android.util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each cluster item as a pin (the given drawable) with its title and snippet for the info
 * window, and tags the marker with its item, so that a tap on the info window finds it.
 */
public class InfoMarkerRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {
    private final int pin;

    public InfoMarkerRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager, int pin) {
        super(context, map, clusterManager);
        this.pin = pin;
    }

    @Override
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromResource(pin)).title(item.getTitle()).snippet(item.getSnippet());
    }

    @Override
    protected void onClusterItemRendered(T item, Marker marker) {
        marker.setTag(item);
    }
}
