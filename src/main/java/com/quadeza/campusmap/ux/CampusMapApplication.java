/*
 * Runs once per process before any activity starts. It initializes the Maps library and turns on
 * Firebase offline disk persistence, which must be done before the database instance is used in
 * any other way.
 */
package com.quadeza.campusmap.ux;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.database.FirebaseDatabase;

/**
 * CampusMapApplication.java
 * <p>
 * Used to initialize all APIs necessary before the campus map activities are
 * first instantiated.
 */

public class CampusMapApplication extends Application
{
    /**
     * Used to initialize all centralized components
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        MapsInitializer.initialize(this);

        Log.i("Hegemony.CampusMapsApp", "Google Maps Initialized");

        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
