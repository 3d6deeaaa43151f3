/*
 * Stand-in for Google Maps' GoogleMapOptions. The map stand-in draws nothing, so the options have
 * no effect; the fluent setters are kept so the app's map set-up compiles and runs as written.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions compassEnabled(boolean enabled) { return this; }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) { return this; }

    public GoogleMapOptions mapType(int mapType) { return this; }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) { return this; }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) { return this; }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) { return this; }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) { return this; }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) { return this; }
}
