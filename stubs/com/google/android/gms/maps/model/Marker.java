/*
 * Stand-in for Google Maps' Marker: one marker on the map stand-in, with the options it was added
 * with. remove() takes it off the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMapMarkers;
    public final MarkerOptions options;
    public boolean infoWindowShown;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        this.options = options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
