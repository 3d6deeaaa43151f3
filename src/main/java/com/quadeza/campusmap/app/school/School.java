/*
 * Ties one campus map to one school record fetched from the backend, and holds map changes from
 * other screens until the map can take them. The constructor builds the map and the updater;
 * onCreate must run before onResume or either buffered update method, since it makes the update
 * queue and holding database and starts the first download behind a progress dialog. A successful
 * download arrives in onSchoolUpdated, which stores the school's details and loads its buildings
 * into the map; a failed one shows a dialog offering retry or closing the process. Most remaining
 * methods pass straight through to the map.
 */
package com.quadeza.campusmap.app.school;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.CampusMap;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapDatabase;
import com.quadeza.campusmap.app.map.UpdateBuilding;
import com.quadeza.campusmap.ux.CampusMapOnInfoClickListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;

public class School implements SchoolUpdater.SchoolUpdateCallback, AdHandler.AdCallback {

    private Activity mContext;

    private CampusMap mMap;

    /**
     * Single building updates from bufferedBuildingUpdate wait here until onResume applies them in
     * the order they were queued.
     */
    private Queue<UpdateBuilding> mUpdateQueue;

    /**
     * Holding set for a whole replacement map; onResume loads it into the map only when it has
     * buildings, then clears it.
     */
    private MapDatabase mUpdateDatabase;

    private SchoolUpdater mUpdater;

    /**
     * Set once in onCreate and reused for every retry of the download.
     */
    private String mId;

    private String mName;

    private String mAddress;

    private String mInitials;

    /**
     * Stays null until the first successful school update, so a database reload applied by
     * onResume before then passes a null center.
     */
    private LatLng mCenter;

    public School(Activity context, CampusMapOnInfoClickListener infoClickListener)
    {
        mContext = context;
        // Passing this routes download results back into onSchoolUpdated and onSchoolUpdateFailed.
        mUpdater = new SchoolUpdater(mContext, this);
        mMap = new CampusMap(mContext, infoClickListener);
    }

    public void onCreate(Bundle savedInstanceState, String referenceKey)
    {
        Log.i("Hegemony.School", "onCreate()");

        // Made here rather than in the constructor, so bufferedBuildingUpdate before onCreate
        // throws on a null queue, and a database set by bufferedDatabaseUpdate before onCreate is
        // replaced on the next line.
        mUpdateQueue = new LinkedList<>();
        mUpdateDatabase = new MapDatabase();
        mUpdateDatabase.onCreate();

        mId = referenceKey;

        // The map restores its saved state before the download starts.
        mMap.onCreate(savedInstanceState);
        // The result arrives later through the callbacks; true shows the non-cancelable progress
        // dialog.
        mUpdater.checkForUpdates(mId, true);
    }

    public void onPause()
    {
        Log.i("Hegemony.School", "onPause()");

        mMap.onPause();
    }

    public void onResume()
    {
        Log.i("Hegemony.School", "onResume()");

        // The map is resumed before any buffered changes reach it.
        mMap.onResume();

        // Results from other screens arrive just before this: a reloaded map replaces the map's
        // buildings first, then each queued building update is applied to it.
        if (mUpdateDatabase.hasBuildings()) {
            mMap.onMapLoaded(mCenter, mUpdateDatabase.getBuildings());
            // Cleared so the same set is not loaded again on the next resume.
            mUpdateDatabase.clear();
        }
        while (!mUpdateQueue.isEmpty()) {
            // poll removes each entry, so every update is applied once.
            mMap.bufferedBuildingUpdate(mUpdateQueue.poll());
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        mMap.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSchoolUpdated(String schoolName, String schoolInitials, String loadTarget, String address, LatLng center, List<MapBuilding> mapBuildings) {
        mName = schoolName;
        mInitials = schoolInitials;
        mAddress = address;
        mCenter = center;

        // Uses the same center just stored, which later database reloads in onResume also reuse.
        mMap.onMapLoaded(center, mapBuildings);
    }

    @Override
    public void onSchoolUpdateFailed() {
        DialogInterface.OnClickListener clickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats the whole lookup for the same id with a new dialog; Close
                        // ends the app's whole process.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                mUpdater.checkForUpdates(mId, true);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                        }
                    }
                };

        new AlertDialog.Builder(mContext).setTitle(R.string.download_failed_title)
                .setMessage(R.string.download_failed_message)
                .setPositiveButton(R.string.download_failed_retry, clickListener)
                .setNegativeButton(R.string.download_failed_close, clickListener)
                .show();
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getInitials() {
        return mInitials;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Returns the buildings held by the map, not the holding database filled by
     * bufferedDatabaseUpdate.
     */
    public MapDatabase getBuildings() {
        return mMap.getBuildings();
    }

    public void setName(String name)
    {
        // Lasts only until the next successful school update overwrites it.
        mName = name;
    }

    public boolean isMapPopulated()
    {
        return mMap.hasBuildings();
    }

    public void clearMap()
    {
        mMap.clear();
    }

    public boolean findOnMap(String searchTerm)
    {
        return mMap.find(searchTerm);
    }

    public void removeLast()
    {
        mMap.removeLastBuilding();
    }

    /**
     * building must be non-null, since its name and number are logged; addToMap travels with it in
     * the UpdateBuilding.
     */
    public void bufferedBuildingUpdate(MapBuilding building, boolean addToMap)
    {
        // Queued here and applied when the School resumes.
        mUpdateQueue.add(new UpdateBuilding(building, addToMap));

        Log.i("Hegemony.School", "Building added to update queue");
        Log.v("Hegemony.School", "Name: " + building.getName());
        Log.v("Hegemony.School", "Number: " + building.getNumber());
    }

    public void bufferedDatabaseUpdate(MapDatabase database)
    {
        // Replaces the database made in onCreate; it reaches the map when the School resumes.
        mUpdateDatabase = database;
    }

    public void addToMap(MapBuilding mapBuilding)
    {
        // Always passes true for the map's second argument.
        mMap.addToMap(mapBuilding, true);
    }

    public List<MapBuilding> getSearchSuggestions(String searchTerm)
    {
        return mMap.findAll(searchTerm);
    }

    public void moveMapTo(double latitude, double longitude)
    {
        mMap.moveMapTo(latitude, longitude);
    }

    @Override
    public void displayAds() {
        // do nothing
    }

    @Override
    public void noDisplayAds() {
        // Only the no-ads case reaches the map; displayAds leaves it as it is.
        mMap.noAds();
    }

    public void locationPermissionsGranted()
    {
        mMap.permissionsGranted();
    }

    public JSONArray getInternalMapAsJSON()
    {
        // SchoolSaver stores this array as the saved map's buildings.
        return mMap.buildingsToJSONArray();
    }
}
