/*
 * Stand-in for Google Maps' GoogleMap, a renderer that can't run here. It draws nothing; it keeps
 * what the app did to it (markers, camera, padding, my-location, the info-window listener) in
 * fields that a run can read. Camera moves take effect at once, animated or not.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** The markers on the map, oldest first. */
    public final List<Marker> markers = new ArrayList<>();
    /** left, top, right, bottom */
    public final int[] padding = new int[4];
    public boolean myLocationEnabled;
    public OnInfoWindowClickListener infoWindowClickListener;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }
}
