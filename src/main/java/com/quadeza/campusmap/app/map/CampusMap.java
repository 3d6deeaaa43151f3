package com.quadeza.campusmap.app.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.MapDatabaseHandler;
import com.quadeza.campusmap.ux.CampusMapOnInfoClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;

/**
 * Wraps the map, the markers shown on it and the building database, and supplies marker data to
 * the info window listener.
 */
public class CampusMap implements CampusMapOnInfoClickListener.CampusMapOnInfoClickDataProvider{
    // Context
    private Activity mContext;

    // Android API Components
    private GoogleMap mMap;

    // Campus Map Components
    private MapDatabaseHandler mMapDatabaseHandler;
    private CampusMapOnInfoClickListener mInfoClickListener;

    // Map Components
    private LatLng mCenter;
    /**
     * Keyed by the marker so info window clicks can find their building; each building should be
     * shown only once. Kept in the order shown, so a saved state restores the back stack in order.
     */
    private Map<Marker, MapBuilding> mCurrentBuildings;
    /**
     * Holds markers in the order they were added so removeLastBuilding takes away the newest one.
     */
    private Stack<Marker> mBackStack;
    /**
     * Building updates that arrive before the map is ready wait here until onMapReady applies
     * them.
     */
    private List<MapBuilding> mUpdateList;

    //Map Loading Booleans
    private boolean mMapIsLoaded = false;
    // Set when a recreated map restores its saved camera, which the school's download then keeps
    private boolean mCameraRestored = false;

    // Ad Map Properties
    boolean mAds = true;

    //Permission Codes
    public static final int LOCATION_REQUEST_CODE = 0;

    public CampusMap (Activity activity, CampusMapOnInfoClickListener infoClickListener) {
        mContext = activity;
        mMapDatabaseHandler = new MapDatabaseHandler(activity);
        mCurrentBuildings = new LinkedHashMap<>();
        mUpdateList = new ArrayList<>();
        mBackStack = new Stack<>();
        mInfoClickListener = infoClickListener;
    }

    /**
     * Adds the map fragment and sets up the map once it is ready, restoring saved markers and
     * camera if there are any.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i("Acme.CampusMap", "onCreate()");

        // Initialize Building Database
        mMapDatabaseHandler.onCreate();

        // Initialize Google Maps Core
        MapsInitializer.initialize(mContext);

        // Initialize Fragment
        MapFragment mapFragment = MapFragment.newInstance(new GoogleMapOptions()
                .compassEnabled(true)
                .mapToolbarEnabled(true)
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .rotateGesturesEnabled(true)
                .scrollGesturesEnabled(true)
                .tiltGesturesEnabled(false)
                .zoomControlsEnabled(false)
                .zoomGesturesEnabled(true));

        // The map is ready only after getMapAsync calls back, so every use of mMap below sits in
        // the callback.
        mContext.getFragmentManager().beginTransaction().add(R.id.map_frame, mapFragment).commit();
        Log.i("Acme.CampusMap", "Google Map Initialized");

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Initialize Local Map Object
                mMap = map;

                // Enable My Location With Permissions
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    mMap.setMyLocationEnabled(true);
                }
                else
                {
                    // Location stays off until permissionsGranted is called after the user answers
                    // this request.
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
                }

                // Apply Listener
                mMap.setOnInfoWindowClickListener(mInfoClickListener.setDataProvider(CampusMap.this));

                // Set map padding if necessary
                setMapPadding(mAds);

                Log.i("Acme.CampusMap", "Google Map loaded.");

                // Saved state replaces the default center, so a recreated activity keeps the
                // camera and markers it had.
                if (savedInstanceState != null && savedInstanceState.containsKey(mContext.getResources().getString(R.string.save_camera_position_key))){
                    // Retrieve camera position
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition((CameraPosition) savedInstanceState.getParcelable(mContext.getResources().getString(R.string.save_camera_position_key))));
                    mCameraRestored = true;

                    // Retrieve buildings from persistent state
                    Parcelable[] currentBuildings = savedInstanceState.getParcelableArray(mContext.getResources().getString(R.string.save_buildings_key));

                    Log.v("Acme.CampusMap", currentBuildings.length + " building loaded from persistent state.");

                    // Add buildings to map
                    for (Parcelable building : currentBuildings) {
                        // Restored markers are added without focus so the saved camera position is
                        // kept.
                        addToMap((MapBuilding) building, false);
                    }
                }
                else {
                    // Move Map to Center if no saved state found
                    centerMap();
                }

                // Indicate that the map is loaded and animation on it can start
                mMapIsLoaded = true;

                // Perform update if necessary
                performBuildingUpdate();
            }
        });
    }

    public void onResume() {
        Log.i("Acme.CampusMap", "onResume()");

        // Set map padding if necessary
        setMapPadding(mAds);
    }

    public void onPause() {
        Log.i("Acme.CampusMap", "onPause()");
    }

    /**
     * Saves the shown buildings and the camera so onMapReady can restore them; the camera is
     * skipped while the map is not ready.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Convert current buildings into a Parcelable
        Parcelable[] saveValues = new Parcelable[mCurrentBuildings.size()];
        int index = 0;

        for (MapBuilding building : mCurrentBuildings.values()) {
            saveValues[index] = building;
            index++;
        }

        // Store buildings and map position in the bundle
        if (savedInstanceState != null) {
            savedInstanceState.putParcelableArray(mContext.getResources().getString(R.string.save_buildings_key), saveValues);

            if (mMap != null) {
                savedInstanceState.putParcelable(mContext.getResources().getString(R.string.save_camera_position_key), mMap.getCameraPosition());
            }
        }
    }

    /**
     * Converts dp to pixels with ydpi / 160. For example, at 320 ydpi the top padding of 70
     * becomes 140 pixels and the ad space of 55 becomes 110.
     */
    public void setMapPadding(boolean displayAds) {
        // Calculate padding based on rotation
        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (mMap != null) {
            // The bottom ad space is added only in portrait rotations while ads are shown.
            if (displayAds && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
                mMap.setPadding(0, (int)(70*mContext.getResources().getDisplayMetrics().ydpi/DisplayMetrics.DENSITY_DEFAULT), 0, (int)(55*mContext.getResources().getDisplayMetrics().ydpi/DisplayMetrics.DENSITY_DEFAULT));
            }
            else {
                mMap.setPadding(0, (int)(70*mContext.getResources().getDisplayMetrics().ydpi/DisplayMetrics.DENSITY_DEFAULT), 0, 0);
            }
        }
    }

    /**
     * Call after the user answers the location permission request; does nothing if the map is not
     * ready yet.
     */
    public void permissionsGranted() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mMapIsLoaded){
                mMap.setMyLocationEnabled(true);
            }
        }
    }

    public void noAds() {
        mAds = false;
        setMapPadding(mAds);
    }

    /**
     * Rebuilds the building database from the given list and centers the map on the given point,
     * unless a recreated map has restored its camera.
     */
    public void onMapLoaded(LatLng mapCenter, List<MapBuilding> buildingList) {
        // Create and store internal building database
        mMapDatabaseHandler.onCreate();
        mMapDatabaseHandler.generateDatabase(buildingList, true);

        // Set center of map
        mCenter = mapCenter;

        // Center Map on the stored center point
        if (!mCameraRestored) {
            centerMap();
        }
    }

    private void centerMap() {
        // Center Map on the stored center point
        if (mCenter != null && mMap != null) {
            moveMapAndZoom(mCenter, mContext.getResources().getInteger(R.integer.default_zoom_level));
        }
        else {
            Log.e("Acme.CampusMap", "Unable to center map");
            Log.e("Acme.CampusMap", "Google Map is null: " + Boolean.toString(mMap == null));
            Log.e("Acme.CampusMap", "Internal building list size is: " + mMapDatabaseHandler.getBuildings().size());
        }
    }

    /**
     * Does nothing for null; a building with the same name or the same number as one already shown
     * is skipped. A missing name or number matches nothing.
     */
    public void addToMap(MapBuilding building, boolean focus) {
        if (building != null) {
            // Make sure the building has not been added more than once
            boolean duplicate = false;
            for (MapBuilding checkBuilding : mCurrentBuildings.values()) {
                if ((checkBuilding.hasName() && checkBuilding.getName().equals(building.getName()))
                        || (checkBuilding.hasNumber() && checkBuilding.getNumber().equals(building.getNumber()))) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                // Add marker to map
                Marker marker = mMap.addMarker(generateMarkerOptions(building));
                marker.showInfoWindow();

                // Add marker to local hash map
                mCurrentBuildings.put(marker, building);

                // Push for back stack
                mBackStack.push(marker);

                // Move Map to marker if needed
                if (focus) {
                    animateMapAndZoom(building.getLatLng(), mContext.getResources().getInteger(R.integer.focus_zoom_level));
                }

                Log.v("Acme.CampusMap", "Building added to map.");
                Log.v("Acme.CampusMap", "Name: " + building.getName());
                Log.v("Acme.CampusMap", "Number: " + building.getNumber());
            }
        }
    }

    private MarkerOptions generateMarkerOptions(MapBuilding building) {
        MapBuilding.MapDisplay display = building.getDisplay(mContext);

        return new MarkerOptions()
                .position(building.getLatLng())
                .draggable(false)
                .title(display.primaryDisplay)
                .snippet(display.secondaryDisplay)
                .visible(true);
    }

    /**
     * Clears markers and the building map, but leaves the back stack as it was.
     */
    public void clear() {
        mMap.clear();
        mCurrentBuildings.clear();
    }

    public MapDatabase getBuildings() {
        return mMapDatabaseHandler.getMapDatabase();
    }

    /**
     * Returns true and shows the building with focus when the database finds a match for the term.
     */
    public boolean find(String searchTerm) {
        boolean found = false;
        Log.v("Acme.CampusMap", "Search for building with search term: " + searchTerm);

        // Look up a building matching the search term
        MapBuilding searchTermBuilding = mMapDatabaseHandler.findBuilding(searchTerm);

        if (searchTermBuilding != null) {
            addToMap(searchTermBuilding, true);

            // Indicate that the building was found
            found = true;
        }
        else {
            Log.v("Acme.CampusMap", "No building found containing " + searchTerm);
        }

        return found;
    }

    public List<MapBuilding> findAll(String searchTerm) {
        return mMapDatabaseHandler.findAllBuildings(searchTerm);
    }

    /**
     * Queues the building for the map only if it asks to be shown; the database is updated either
     * way.
     */
    public void bufferedBuildingUpdate(UpdateBuilding building) {
        // Queue the building for a map update
        if (building.addToMap()) {
            mUpdateList.add(building.getBuilding());

            if (mMapIsLoaded) {
                performBuildingUpdate();
            }
        }

        // Update the building in the database
        mMapDatabaseHandler.bufferedBuildingUpdate(building.getBuilding());
    }

    /**
     * Handles updates oldest first. Each one replaces any marker with the same id, so a changed
     * building is not shown twice.
     */
    private void performBuildingUpdate() {
        // Process queued building updates
        while (!mUpdateList.isEmpty()) {
            MapBuilding building = mUpdateList.get(0);
            mUpdateList.remove(0);

            // Remove any duplicate buildings
            Iterator<Marker> iterator = mCurrentBuildings.keySet().iterator();
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                // Removing through the iterator keeps the loop valid while the map changes.
                if (mCurrentBuildings.get(marker).getId().equals(building.getId())) {
                    iterator.remove();
                    mBackStack.remove(marker);
                    marker.remove();
                }
            }

            // Add updated building to the map
            addToMap(building, false);
        }
    }


    public boolean hasBuildings() {
        return mCurrentBuildings.size() != 0;
    }

    /**
     * Fails on an empty back stack, so check hasBuildings first.
     */
    public void removeLastBuilding() {
        Marker removeMarker = mBackStack.pop();
        mCurrentBuildings.remove(removeMarker);
        removeMarker.remove();
    }

    public void animateMapTo(double lat, double lng) {
        animateMapTo(new LatLng(lat, lng));
    }

    public void animateMapTo(LatLng latLng) {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        Log.v("Acme.CampusMap", "Map moved to " + latLng.latitude + " by " + latLng.longitude);
    }

    public void animateMapAndZoom(double lat, double lng, float zoom) {
        animateMapAndZoom(new LatLng(lat, lng), zoom);
    }

    public void animateMapAndZoom(LatLng latLng, float zoom) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

        Log.v("Acme.CampusMap", "Map moved to " + latLng.latitude + " by " + latLng.longitude);
    }

    public void moveMapTo(double lat, double lng) {
        moveMapTo(new LatLng(lat, lng));
    }

    public void moveMapTo(LatLng latLng) {
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        Log.v("Acme.CampusMap", "Map moved to " + latLng.latitude + " by " + latLng.longitude);
    }

    /**
     * Needs a loaded map; unlike moveMapTo there is no null check.
     */
    public void moveMapAndZoom(double lat, double lng, float zoom) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    public void moveMapAndZoom(LatLng latLng, float zoom) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

        Log.v("Acme.CampusMap", "Map moved to " + latLng.latitude + " by " + latLng.longitude);
    }

    public JSONArray buildingsToJSONArray() {
        return mMapDatabaseHandler.getBuildingJSONArray();
    }

    @Override
    public boolean getAdsStatus() {
        return mAds;
    }

    @Override
    public MapBuilding getBuilding(Marker marker) {
        return mCurrentBuildings.get(marker);
    }

    @Override
    public LatLng getBuildingLocation(Marker marker) {
        // Fails for a marker that is not in the building map.
        return mCurrentBuildings.get(marker).getLatLng();
    }

    @Override
    public LatLng getClosestParking(LatLng location) {
        MapBuilding parkingLot = mMapDatabaseHandler.findClosestParking(location);

        if (parkingLot != null) {
            return parkingLot.getLatLng();
        }

        return null;
    }

    /**
     * Removes the building entry and takes the marker off the back stack; the caller removes the
     * marker from the map.
     */
    @Override
    public void removeMarker(Marker markerToRemove) {
        mCurrentBuildings.remove(markerToRemove);
        mBackStack.remove(markerToRemove);
    }
}
