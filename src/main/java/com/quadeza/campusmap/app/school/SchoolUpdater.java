/*
 * Fetches one school's record from Firebase Realtime Database, then has MapUpdater fetch its
 * buildings, and reports both together to a SchoolUpdateCallback. checkForUpdates stores the id,
 * may show a non-cancelable progress dialog, and registers a one-time listener; onDataChange
 * copies the school fields into the mNew fields and starts MapUpdater with the same dialog;
 * onMapUpdated joins those fields with the buildings. A missing record or failed query dismisses
 * the dialog and reports failure, while a failed map download shows a dialog whose Retry restarts
 * checkForUpdates and whose Close kills the process.
 */
package com.quadeza.campusmap.app.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapUpdater;
import com.quadeza.campusmap.ux.MapDownloadFailureDialog;

import java.util.List;

public class SchoolUpdater implements MapUpdater.MapUpdateCallback, MapDownloadFailureDialog.FailureDialogCallback, ValueEventListener {

    public interface SchoolUpdateCallback
    {
        void onSchoolUpdated(String name, String initials, String loadTarget, String address, LatLng center, List<MapBuilding> buildings);

        void onSchoolUpdateFailed();
    }

    private Context mContext;
    private MapUpdater mMapUpdater;
    private SchoolUpdateCallback mCallback;
    /**
     * Assigned only when showDialog is true, so a later call with false keeps the old reference,
     * which is still passed to MapUpdater and dismissed on failure.
     */
    private ProgressDialog mInitialDialog;

    /**
     * Kept for retries and for the MapUpdater built in onDataChange.
     */
    private String mId;

    /**
     * Written by onDataChange and read in onMapUpdated, so they hold the last school record that
     * had coordinates.
     */
    private String mNewName;
    private String mNewInitials;
    private String mNewLoadTarget;
    private LatLng mNewCenter;
    private String mNewAddress;

    public SchoolUpdater(Context context, SchoolUpdateCallback callback)
    {
        mContext = context;
        mCallback = callback;
    }

    /**
     * The id is appended straight after the schools path resource, with no separator added here.
     */
    public void checkForUpdates(String id, boolean showDialog)
    {
        mId = id;
        Log.v("Hegemony.SchoolUpdater", "Checking for updates with school id: " + id);

        if(showDialog) {
            // The last two arguments make the dialog indeterminate and not cancelable by the user.
            mInitialDialog = ProgressDialog.show(
                    mContext,
                    mContext.getResources().getString(R.string.downloading_initial_update_title),
                    mContext.getResources().getString(R.string.downloading_initial_update_message),
                    true,
                    false);
        }

        // Download Firebase Data
        DatabaseReference database = FirebaseDatabase.getInstance().getReference(mContext.getString(R.string.backend_schools) + id);
        // A single-value listener fires once, calling either onDataChange or onCancelled, and does
        // not follow later changes.
        database.addListenerForSingleValueEvent(this);
    }

    @Override
    public void onMapUpdated(List<MapBuilding> buildings) {
        mCallback.onSchoolUpdated(mNewName, mNewInitials, mNewLoadTarget, mNewAddress, mNewCenter, buildings);
    }

    @Override
    public void onMapUpdateFailed() {
        // Retry and Close from this dialog come back through onPositiveClick and onNegativeClick.
        new MapDownloadFailureDialog(mContext, this).show();
    }

    @Override
    public void onPositiveClick() {
        // Restarts from the school record, not just the map, with a fresh dialog.
        checkForUpdates(mId, true);
    }

    @Override
    public void onNegativeClick() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // A school without both coordinates can't be shown, so it fails as a missing one does.
        if(dataSnapshot != null && dataSnapshot.exists() && dataSnapshot.hasChild(mContext.getString(R.string.school_latitude))
                && dataSnapshot.hasChild(mContext.getString(R.string.school_longitude))) {
            // The casts assume these child types; a coordinate may be a whole number.
            mNewName = (String) dataSnapshot.child(mContext.getString(R.string.school_name)).getValue();
            mNewInitials = (String) dataSnapshot.child(mContext.getString(R.string.school_initials)).getValue();
            // The snapshot's key is the last segment of the queried path, which is the id appended
            // above.
            mNewLoadTarget = dataSnapshot.getKey();
            // Going through Number takes either type; a stored 43 arrives as a Long and becomes
            // 43.0.
            mNewCenter = new LatLng(((Number) dataSnapshot.child(mContext.getString(R.string.school_latitude)).getValue()).doubleValue(), ((Number) dataSnapshot.child(mContext.getString(R.string.school_longitude)).getValue()).doubleValue());
            mNewAddress = (String) dataSnapshot.child(mContext.getString(R.string.school_address)).getValue();

            mMapUpdater = new MapUpdater(mContext, this, mId);
            // The first argument is true only when a dialog exists, and that dialog is handed on
            // for the map download.
            mMapUpdater.retrieveMap((mInitialDialog != null), mInitialDialog);
        }
        else
        {
            // A missing school, or one without coordinates, goes through the same failure path as
            // a cancelled query.
            onCancelled(DatabaseError.fromException(new Exception("Unable to load school with id: " + mId)));
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Goes to both logcat and Firebase crash reporting.
        FirebaseCrash.logcat(Log.ERROR, "Hegemony.SchoolUpdater", databaseError.getMessage());

        // The progress dialog is not cancelable, so it goes before the failure is reported.
        if (mInitialDialog != null) mInitialDialog.dismiss();
        // School then shows its own Retry or Close dialog.
        mCallback.onSchoolUpdateFailed();
    }
}
