/*
 * Keeps the loaded buildings in memory: a list of all of them, lookup maps keyed by name
 * (including synonyms) and by number, and a set of parking buildings. onCreate or clear must run
 * before anything else, since it creates the collections. addBuilding fills every index and
 * removeBuilding undoes it by id; searches scan the map keys case-insensitively, and sorting uses
 * MapBuilding.compareTo. Parceling writes only the building list and rebuilds the indexes on read.
 */
package com.quadeza.campusmap.app.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;

public class MapDatabase implements Parcelable {

    /**
     * Returned directly by getBuildings and by findAllBuildings for an empty term, so callers
     * share this list.
     */
    private List<MapBuilding> mBuildings;
    private Map<String, MapBuilding> mBuildingsByName;
    private Map<String, MapBuilding> mBuildingsByNumber;
    private Set<MapBuilding> mParking;


    public void onCreate() {
        mBuildings = new ArrayList<MapBuilding>();
        mBuildingsByName = new HashMap<>();
        mBuildingsByNumber = new HashMap<>();
        mParking = new HashSet<>();
    }

    public void clear() {
        this.onCreate();
    }

    public List<MapBuilding> getBuildings() {
        // Sorts the stored list in place each call, then returns it rather than a copy.
        Collections.sort(mBuildings);
        return mBuildings;
    }

    /**
     * Names and numbers are matched case-insensitively. Because HashMap order is arbitrary, the
     * building returned for a term that matches several entries is not fixed.
     */
    public MapBuilding findBuilding(String searchTerm) {
        for(String name : mBuildingsByName.keySet()){
            if (name.toLowerCase().contains(searchTerm.toLowerCase())){
                return mBuildingsByName.get(name);
            }
        }
        for(String number : mBuildingsByNumber.keySet()){
            if (number.toLowerCase().contains(searchTerm.toLowerCase())){
                return mBuildingsByNumber.get(number);
            }
        }
        return null;
    }

    public List<MapBuilding> findAllBuildings(String searchTerm) {
        List<MapBuilding> resultSet = new ArrayList<MapBuilding>();
        // A null or empty term returns the stored list itself, unsorted by this method.
        if(searchTerm == null || searchTerm.equals( "")) {
            resultSet = mBuildings;
        } else {
            for(String name : mBuildingsByName.keySet()){
                if (name.toLowerCase().contains(searchTerm.toLowerCase())){
                    // The contains check uses MapBuilding.equals, so a building found by its name
                    // and again by a synonym or number is listed once.
                    if(!resultSet.contains(mBuildingsByName.get(name))) {
                        resultSet.add(mBuildingsByName.get(name));
                    }
                }
            }

            for(String number : mBuildingsByNumber.keySet()) {
                if (number.toLowerCase().contains(searchTerm.toLowerCase())){
                    if(!resultSet.contains(mBuildingsByNumber.get(number))){
                        resultSet.add(mBuildingsByNumber.get(number));
                    }
                }
            }

            Collections.sort(resultSet);
        }
        return resultSet;
    }

    /**
     * Returns null when no parking buildings are stored; ties keep the first one iterated.
     */
    public MapBuilding findClosestParking(LatLng location) {
        MapBuilding minBuilding = null;
        double minDistance = Double.MAX_VALUE;

        double currentDistance;
        for(MapBuilding parking : mParking) {
            currentDistance = distanceFormula(parking.getLatitude(), parking.getLongitude(), location.latitude, location.longitude);
            if(currentDistance < minDistance) {
                minDistance = currentDistance;
                minBuilding = parking;
            }
        }
        return minBuilding;
    }

    public boolean hasBuildings() {
        return !mBuildings.isEmpty();
    }

    public void addBuildings(List<MapBuilding> buildings) {
        for(MapBuilding building : buildings) {
            this.addBuilding(building);
        }
    }

    /**
     * A later building with the same name, synonym or number replaces the earlier one in that
     * lookup map, while both stay in the list.
     */
    public void addBuilding(MapBuilding building) {
        mBuildings.add(building);
        if (building.hasName()){
            mBuildingsByName.put(building.getName(), building);
            // Synonyms are indexed only for buildings that have a name.
            for (String synonym : building.getSynonyms()){
                mBuildingsByName.put(synonym, building);
            }
        }
        if(building.hasNumber()){
            mBuildingsByNumber.put(building.getNumber(), building);
        }
        if(building.isParking()) {
            mParking.add(building);
        }
    }

    public void removeBuilding(String id) {
        Log.v("Hegemony.MapDatabase", "Removing building with id: " + id);

        // Matches are gathered first because removing from mBuildings while iterating over it
        // would throw.
        Queue<MapBuilding> removalQueue = new LinkedList<>();
        for(MapBuilding building : mBuildings) {
            if(id.equals(building.getId())) {
                removalQueue.add(building);
            }
        }

        Log.v("Hegemony.MapDatabase", "Removal queue size: " + removalQueue.size());
        for(MapBuilding removalBuilding : removalQueue) {
            mBuildings.remove(removalBuilding);

            if (removalBuilding.hasName()){
                // Map removal is by key, so it clears that entry whichever building it currently
                // points to.
                mBuildingsByName.remove(removalBuilding.getName());
            }
            for(String removalSynonym : removalBuilding.getSynonyms()) {
                mBuildingsByName.remove(removalSynonym); //Remove synonyms.
            }
            if(removalBuilding.hasNumber()){
                mBuildingsByNumber.remove(removalBuilding.getNumber());
            }

            if(removalBuilding.isParking()) {
                mParking.remove(removalBuilding);
            }
        }
    }

    /**
     * Goes through getBuildings, so the array is in sorted order.
     */
    public JSONArray getBuildingJSONArray() {
        JSONArray returnArray = new JSONArray();
        for(MapBuilding building : getBuildings()) {
            returnArray.put(building.toJSON());
        }
        return returnArray;
    }

    /**
     * Plain Euclidean distance on raw degrees, e.g. (0,0) to (3,4) gives 5; it is only used to
     * rank parking by closeness.
     */
    private static double distanceFormula(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static final Parcelable.Creator<MapDatabase> CREATOR = new Parcelable.Creator<MapDatabase>() {
        @Override
        public MapDatabase createFromParcel(Parcel source) {
            MapDatabase database = new MapDatabase();
            // onCreate must run before addBuildings, which needs the collections it creates.
            database.onCreate();
            List<MapBuilding> input = new ArrayList<MapBuilding>();
            source.readTypedList(input, MapBuilding.CREATOR);
            // Re-adding rebuilds the name, number and parking indexes that are not written to the
            // parcel.
            database.addBuildings(input);
            return database;
        }

        @Override
        public MapDatabase[] newArray(int size) {
            return new MapDatabase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mBuildings);
    }
}
