package com.quadeza.campusmap.app.school;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quadeza.campusmap.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for asynchronously saving the current map in the application Internal Storage
 */
public class SchoolSaver extends AsyncTask<Void, Void, Boolean> {

    public interface SchoolSaverCallback
    {
        void onSchoolSaved(boolean success);
    }

    Context mContext;
    School mSchool;
    String mMapStorageKey;
    SharedPreferences mPreferences;
    SchoolSaverCallback mCallback;

    /**
     * Creates a new instance of SchoolSaver
     * @param context a valid application context to write the school to file
     * @param mapStorageKey a unique storage key to save and retrieve the school information
     * @param school a non-NULL instance of the school object
     */
    public SchoolSaver(Context context, String mapStorageKey, School school)
    {
        mContext = context;
        mMapStorageKey = mapStorageKey;
        mSchool = school;
    }

    /**
     * Creates a new instance of SchoolSaver
     * @param context a valid application context to write the school to file
     * @param mapStorageKey a unique storage key to save and retrieve the school information
     * @param school a non-NULL instance of the school object
     * @param callback callback for completion notifications
     */
    public SchoolSaver(Context context, String mapStorageKey, School school, SchoolSaverCallback callback)
    {
        this(context, mapStorageKey, school);
        mCallback = callback;
    }

    /**
     * Asynchronously saves the map to Internal Storage
     * @return a Boolean value that is true if the school was successfully written to storage, or false if otherwise.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean toReturn = false;

        // Verify inputs
        if((mSchool.getId() != null) && (mSchool.getName() != null) && (mSchool.getInitials() != null)) {
            FileOutputStream toFile = null;
            JSONObject saveObject = new JSONObject();

            try {
                // Opening with MODE_PRIVATE truncates any existing file. If building the JSON
                // fails after this point, the old saved map is already gone.
                toFile = mContext.openFileOutput(mMapStorageKey + mContext.getResources().getString(R.string.map_storage_suffix), Context.MODE_PRIVATE);

                saveObject.put(mContext.getString(R.string.map_id_key), mSchool.getId());
                saveObject.put(mContext.getString(R.string.map_name_key), mSchool.getName());
                saveObject.put(mContext.getString(R.string.map_initials_key), mSchool.getInitials());
                // Latitude and longitude are saved as separate doubles because LatLng is not
                // stored as JSON directly.
                saveObject.put(mContext.getString(R.string.map_center_latitude_key), mSchool.getCenter().latitude);
                saveObject.put(mContext.getString(R.string.map_center_longitude_key), mSchool.getCenter().longitude);
                saveObject.put(mContext.getString(R.string.map_buildings_array_key), mSchool.getInternalMapAsJSON());

                // getBytes() uses the platform default charset, which SchoolLoader's
                // InputStreamReader also assumes when reading.
                toFile.write(saveObject.toString().getBytes());
                toFile.flush();

                Log.i("Hegemony.SchoolSaver", "Map saved to file: " + mMapStorageKey + mContext.getResources().getString(R.string.map_storage_suffix));
                toReturn = true;
            } catch (IOException io) {
                Log.e("Hegemony.SchoolSaver", "Unable to save map to file.");
            } catch (JSONException json) {
                Log.e("Hegemony.SchoolSaver", "Unable to convert map to JSON.");
            } finally {
                if (toFile != null) {
                    try {
                        toFile.close();
                    } catch (IOException io) {
                        Log.e("Hegemony.SchoolSaver", "Unable to close map file.");
                    }
                }
            }
        }
        else
        {
            Log.e("Hegemony.SchoolSaver", "Unable to save map file, invalid input values. All school values must be non-null.");
            Log.e("Hegemony.SchoolSaver", "ID: " + mSchool.getId());
            Log.e("Hegemony.SchoolSaver", "Name: " + mSchool.getName());
            Log.e("Hegemony.SchoolSaver", "Initials: " + mSchool.getInitials());
            toReturn =  false;
        }
        return toReturn;
    }

    /**
     * Method to execute once the asynchronous saving process has completed
     */
    @Override
    protected void onPostExecute(Boolean success)
    {
        if(mCallback != null)
        {
            mCallback.onSchoolSaved(success);
        }
    }
}
