/*
 * Stand-in for Google Maps' MarkerOptions. The fluent setters fill the public fields that a run
 * reads.
 */
package com.google.android.gms.maps.model;

/**
 * Only five options; Google Maps' MarkerOptions also sets icon, anchor, alpha and more.
 */
public final class MarkerOptions {
    public LatLng position;
    public boolean draggable;
    public String title;
    public String snippet;
    public boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
