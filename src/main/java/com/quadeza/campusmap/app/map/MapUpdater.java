/*
 * Downloads a school's building list from Firebase Realtime Database once and hands it back
 * through MapUpdateCallback. retrieveMap saves the dialog settings and registers this object as a
 * single-value listener on the school's buildings path. Firebase then calls exactly one of
 * onDataChange, which turns each child into a sorted MapBuilding list, or onCancelled, which logs
 * the error and reports failure. Both dismiss the progress dialog when asked to.
 */
package com.quadeza.campusmap.app.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quadeza.campusmap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapUpdater implements ValueEventListener {

    private static final String BUILDING_KEY = "/buildings/";

    private Context mContext;
    private MapUpdateCallback mCallback;
    private ProgressDialog mInitialDialog;
    private String mSchoolId;
    private boolean mRemoveDialog;

    public MapUpdater(Context context, MapUpdateCallback callback, String schoolId) {
        mContext = context;
        mCallback = callback;
        mSchoolId = schoolId;
    }

    /**
     * When removeDialog is true, dialog must be non-null, since both listener callbacks dismiss
     * it.
     */
    public void retrieveMap(boolean removeDialog, ProgressDialog dialog) {
        mRemoveDialog = removeDialog;
        mInitialDialog = dialog;

        // The path is the school-buildings resource string, then the school id, then
        // "/buildings/".
        DatabaseReference database = FirebaseDatabase.getInstance().getReference(mContext.getString(R.string.backend_schoolBuildings) + mSchoolId + BUILDING_KEY);
        database.addListenerForSingleValueEvent(this);

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        List<MapBuilding> buildings = new ArrayList<>();
        for(DataSnapshot building : dataSnapshot.getChildren()) {
            // Each child snapshot must carry numeric latitude and longitude, or the MapBuilding
            // constructor throws.
            buildings.add(new MapBuilding(building));
        }
        // Sorting here gives the callback buildings in compareTo order: named ones by name, then
        // unnamed ones by number.
        Collections.sort(buildings);
        if(mRemoveDialog) mInitialDialog.dismiss();
        Log.i("Hegemony.School", dataSnapshot.getChildrenCount() + " buildings downloaded and added to map.");
        mCallback.onMapUpdated(buildings);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if(mRemoveDialog) mInitialDialog.dismiss();
        FirebaseCrash.logcat(Log.ERROR, "Hegemony.School", "MapUpdater: Unable to download map update: " + databaseError.getMessage());
        mCallback.onMapUpdateFailed();
    }

    public interface MapUpdateCallback {
        public void onMapUpdated(List<MapBuilding> buildings);
        public void onMapUpdateFailed();
    }

}
