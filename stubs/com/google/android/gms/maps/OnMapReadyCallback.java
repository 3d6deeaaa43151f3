/*
 * Stand-in for Google Maps' OnMapReadyCallback: called once the map stand-in is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
