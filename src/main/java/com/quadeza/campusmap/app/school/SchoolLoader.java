/*
 * Reads a school map saved in app-private storage on a background thread and hands it to a
 * callback in onPostExecute. The file name is the storage key plus a suffix resource, the same
 * name SchoolSaver writes, and the JSON object inside holds the id, name, initials, center
 * coordinates and a buildings array under keys taken from string resources. doInBackground leaves
 * its results in fields, and onPostExecute passes them all on together.
 */
package com.quadeza.campusmap.app.school;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No parameters, progress or result type are used; every result travels through fields.
 */
public class SchoolLoader extends AsyncTask<Void, Void, Void> {

    /**
     * On failure the values read before the error stay set, and the building list may be partly
     * filled.
     */
    public interface SchoolLoaderCallback {
        void onSchoolLoaded(boolean success, String id, String name, String initials, LatLng center, List<MapBuilding> buildings);
    }

    private Context mContext;
    private String mMapStorageKey;
    private SchoolLoaderCallback mCallback;

    private String mId;
    private String mName;
    private String mInitials;
    private LatLng mCenter;
    private List<MapBuilding> mBuildings;
    private boolean mSuccess;

    public SchoolLoader(Context context, String mapStorageKey, SchoolLoaderCallback callback)
    {
        mContext = context;
        mMapStorageKey = mapStorageKey;
        mCallback = callback;

        // Made up front so the callback gets an empty list, not null, when nothing could be read.
        mBuildings = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {

        FileInputStream fromFile = null;

        try
        {
            // Throws FileNotFoundException when no map has been saved under this key.
            fromFile = mContext.openFileInput(mMapStorageKey + mContext.getResources().getString(R.string.map_storage_suffix));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fromFile));
            StringBuilder readerBuilder = new StringBuilder();

            // readLine drops line endings, so lines are joined with nothing between them;
            // SchoolSaver writes the object as a single line.
            while (reader.ready())
            {
                readerBuilder.append(reader.readLine());
            }

            // Every getString, getDouble and getJSONArray throws JSONException when its key is
            // absent, ending the load with success false.
            JSONObject mapWrapper = new JSONObject(readerBuilder.toString());
            mId = mapWrapper.getString(mContext.getString(R.string.map_id_key));
            mName = mapWrapper.getString(mContext.getString(R.string.map_name_key));
            mInitials = mapWrapper.getString(mContext.getString(R.string.map_initials_key));
            mCenter = new LatLng(mapWrapper.getDouble(mContext.getString(R.string.map_center_latitude_key)),
                    mapWrapper.getDouble(mContext.getString(R.string.map_center_longitude_key)));
            JSONArray map = mapWrapper.getJSONArray(mContext.getString(R.string.map_buildings_array_key));

            for(int x=0; x < map.length(); x++)
            {
                // A malformed building throws and stops the loop, leaving the buildings before it
                // in the list.
                mBuildings.add(new MapBuilding(map.getJSONObject(x)));
            }
            // Reached only after every field and building parsed.
            mSuccess = true;
        }
        catch (FileNotFoundException fnf)
        {
            Log.e("Hegemony.SchoolLoader", "Unable to load map from file using storage key: " + mMapStorageKey);
        }
        catch (JSONException json)
        {
            Log.e("Hegemony.SchoolLoader", "Unable to parse JSON on map load");
            Log.e("Hegemony.SchoolLoader", json.getMessage());
        }
        catch (IOException io)
        {
            Log.e("Hegemony.SchoolLoader", "An IO exception occurred while loading the map.");
            Log.e("Hegemony.SchoolLoader", io.getMessage());
        }
        finally
        {
            // The stream is closed on every path; a failed close is only logged and leaves
            // mSuccess as it was.
            if(fromFile != null)
            {
                try {
                    fromFile.close();
                } catch (IOException e) {
                    Log.e("Hegemony.SchoolLoader", "Unable to close map file.");
                }
            }
        }

        // The Void result type needs an explicit null.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Success is false when the file is missing or can't be read or parsed.
        mCallback.onSchoolLoaded(mSuccess, mId, mName, mInitials, mCenter, mBuildings);
    }
}
