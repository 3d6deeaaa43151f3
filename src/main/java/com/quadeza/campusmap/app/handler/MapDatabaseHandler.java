package com.quadeza.campusmap.app.handler;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapDatabase;

import org.json.JSONArray;

import java.util.List;

/**
 * Holds the campus map's building database and hands its searches on to it. onCreate must run
 * before any other call.
 */
public class MapDatabaseHandler {
    private MapDatabase mMapDatabase;

    public MapDatabaseHandler(Activity activity) {
    }

    public void onCreate() {
        mMapDatabase = new MapDatabase();
        mMapDatabase.onCreate();
    }

    /**
     * Adds the downloaded buildings; with replace set they take the place of what the database
     * held.
     */
    public void generateDatabase(List<MapBuilding> buildings, boolean replace) {
        if (replace) {
            mMapDatabase.clear();
        }
        mMapDatabase.addBuildings(buildings);
        Log.v("Hegemony.MapDatabaseHandler", buildings.size() + " buildings added to the database.");
    }

    public List<MapBuilding> getBuildings() {
        return mMapDatabase.getBuildings();
    }

    public MapDatabase getMapDatabase() {
        return mMapDatabase;
    }

    public MapBuilding findBuilding(String searchTerm) {
        return mMapDatabase.findBuilding(searchTerm);
    }

    public List<MapBuilding> findAllBuildings(String searchTerm) {
        return mMapDatabase.findAllBuildings(searchTerm);
    }

    public MapBuilding findClosestParking(LatLng location) {
        return mMapDatabase.findClosestParking(location);
    }

    public JSONArray getBuildingJSONArray() {
        return mMapDatabase.getBuildingJSONArray();
    }

    /**
     * Puts an edited building in place of the one with its id.
     */
    public void bufferedBuildingUpdate(MapBuilding building) {
        mMapDatabase.removeBuilding(building.getId());
        mMapDatabase.addBuilding(building);
    }
}
