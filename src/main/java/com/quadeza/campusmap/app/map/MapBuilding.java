/*
 * Holds one campus building (coordinates, id, name, number, parking flag and search synonyms) and
 * moves it between formats: Firebase snapshots, org.json objects, Android parcels and display
 * strings. Building from a snapshot or a full constructor fills fields directly, while the JSON,
 * builder and parcel paths go through the two-argument constructor's range check. BuildingBuilder
 * collects fields one at a time and only yields a building once its coordinates are set and it has
 * a name or number. The parcel reader and writer must use the same field order. compareTo orders
 * named buildings by name ahead of unnamed ones, and equals matches on id or on name plus number.
 */
package com.quadeza.campusmap.app.map;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.quadeza.campusmap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the raw Comparable, so compareTo receives Object and checks the type itself.
 */
public class MapBuilding implements Parcelable, Comparable {

    public static final String ID_KEY = "id";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String NUMBER_KEY = "number";
    public static final String NAME_KEY = "name";
    public static final String PARKING_KEY = "parking";
    public static final String SYNONYM_KEY = "synonyms";


    /**
     * Null until a snapshot key, JSON id or setId supplies one; equals relies on it to match
     * buildings.
     */
    private String mId = null;
    private final double mLongitude;
    private final double mLatitude;
    private String mNumber = null;
    private String mName = null;
    private boolean mIsParking = false;
    /**
     * Starts as an empty list, but some constructors replace it with the caller's list, which may
     * be null.
     */
    private List<String> mSynonyms = new ArrayList<String>();


    private MapBuilding(double latitude, double longitude) {
        // Values outside the valid range become -1, e.g. latitude 95 stores -1; the builder's
        // isValid rejects a coordinate equal to -1.
        if(latitude >= -90 && latitude <= 90) {
            mLatitude = latitude;
        } else {
            mLatitude = -1;
        }

        // The upper bound is exclusive, so longitude 180 is stored as -1 while -180 is kept.
        if(longitude >= -180 && longitude < 180) {
            mLongitude = longitude;
        } else {
            mLongitude = -1;
        }
    }

    /**
     * The latitude and longitude children must be present numbers, or the cast or unboxing throws.
     * The range check in the two-argument constructor is not applied here.
     */
    public MapBuilding(DataSnapshot building) {
        // The snapshot key becomes the id, so buildings read from Firebase can be matched and
        // removed by it.
        mId = building.getKey();

        DataSnapshot latitude = building.child(LATITUDE_KEY);
        mLatitude = ((Number)latitude.getValue()).doubleValue();
        DataSnapshot longitude = building.child(LONGITUDE_KEY);
        mLongitude = ((Number)longitude.getValue()).doubleValue();
        if(building.hasChild(NAME_KEY)) {
            DataSnapshot name = building.child(NAME_KEY);
            mName = (String)name.getValue();
        }
        if(building.hasChild(NUMBER_KEY)) {
            DataSnapshot number = building.child(NUMBER_KEY);
            mNumber = (String)number.getValue();
        }
        if(building.hasChild(PARKING_KEY)) {
            DataSnapshot isParking = building.child(PARKING_KEY);
            // The cast requires a boolean value under the parking key; another type throws.
            mIsParking = (Boolean)isParking.getValue();
        }
        if(building.hasChild(SYNONYM_KEY)) {
            // Synonyms are the child values in snapshot order, appended to the default empty list.
            for(DataSnapshot synonym : building.child(SYNONYM_KEY).getChildren()){
                mSynonyms.add((String) synonym.getValue());
            }
        }
    }

    /**
     * Missing coordinates come back from optDouble as NaN, which fails both range checks and is
     * stored as -1; a missing name or number becomes an empty string, which hasName and hasNumber
     * count as absent.
     */
    public MapBuilding(JSONObject jsonBuilding) {
        this(
                jsonBuilding.optDouble(LATITUDE_KEY),
                jsonBuilding.optDouble(LONGITUDE_KEY),
                jsonBuilding.optString(NAME_KEY),
                jsonBuilding.optString(NUMBER_KEY),
                jsonBuilding.optBoolean(PARKING_KEY, false)
        );

        // A missing id key yields an empty string rather than null.
        this.setId(jsonBuilding.optString(ID_KEY));

        // Replaces the list even when the JSON has no synonyms array, leaving an empty list.
        List<String> synonyms = new LinkedList<String>();
        if(jsonBuilding.optJSONArray(SYNONYM_KEY) != null) {
            for (int x=0; x<jsonBuilding.optJSONArray(SYNONYM_KEY).length(); x++){
                synonyms.add(jsonBuilding.optJSONArray(SYNONYM_KEY).optString(x));
            }
        }
        mSynonyms = synonyms;
    }

    public MapBuilding(double latitude, double longitude, String name, String number, boolean isParking) {
        this(latitude, longitude);
        mName = name;
        mNumber = number;
        mIsParking = isParking;
    }

    /**
     * Leaves the number null, so this building is only searchable and displayable by name.
     */
    public MapBuilding(double latitude, double longitude, String name, boolean isParking, List<String> synonyms) {
        this(latitude, longitude);
        mName = name;
        mSynonyms = synonyms;
        mIsParking = isParking;
    }

    public MapBuilding(double latitude, double longitude, String name, String number, boolean isParking, List<String> synonyms) {
        this(latitude, longitude);
        mNumber = number;
        mName = name;
        mIsParking = isParking;
        mSynonyms = synonyms;
    }

    public boolean hasNumber() {
        // An empty string counts as no number, matching what the JSON constructor stores for a
        // missing key.
        return mNumber != null && !mNumber.equals("");
    }

    public boolean hasName() {
        return mName != null && !"".equals(mName);
    }

    public boolean hasSynonyms() {
        // True for an empty list; it only rules out null.
        return mSynonyms != null;
    }

    public String getId() {
        return mId;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public boolean isParking() {
        return mIsParking;
    }

    public List<String> getSynonyms() {
        return mSynonyms;
    }

    public List<String> getSortedSynonyms() {
        // Sorts a copy, so the stored synonym order is unchanged.
        List<String> returnValue = new ArrayList<>(mSynonyms);
        Collections.sort(returnValue);
        return returnValue;
    }

    public LatLng getLatLng() { return new LatLng(mLatitude, mLongitude); }

    public void setId(String id) { mId = id; }

    /**
     * With a name, the name is primary and the number (or a no-number string) secondary; without
     * one, both lines show the building-snippet prefix followed by the number.
     */
    public MapDisplay getDisplay(Context context) {
        MapDisplay display = new MapDisplay();
        if(hasName()) {
            display.primaryDisplay = this.getName();
            if(hasNumber()) {
                display.secondaryDisplay = context.getResources().getString(R.string.building_snippet) + this.getNumber();
            } else {
                display.secondaryDisplay = context.getResources().getString(R.string.no_building_number);
            }
        } else {
            display.primaryDisplay = context.getResources().getString(R.string.building_snippet) + this.getNumber();
            display.secondaryDisplay = context.getResources().getString(R.string.building_snippet) + this.getNumber();
        }

        return display;
    }

    /**
     * Returns building in JSON format.
     * @return  JSON Object with values placed inside.
     */
    public JSONObject toJSON() {
        JSONObject output = new JSONObject();
        try {
            output.put(LATITUDE_KEY, mLatitude);
            output.put(LONGITUDE_KEY, mLongitude);
            output.put(ID_KEY, mId);
            output.put(NAME_KEY, mName);
            output.put(NUMBER_KEY, mNumber);
            output.put(PARKING_KEY, mIsParking);
            output.put(SYNONYM_KEY, new JSONArray(mSynonyms));
        } catch (JSONException e) {
            Log.e("Hegemony.MapBuilding", "Unable to encode values as JSON.");
        }
        return output;
    }

    /**
     * Starts an empty builder; the nested class also offers a copying overload.
     */
    public static BuildingBuilder getBuilder() {
        return BuildingBuilder.getBuilder();
    }

    public static final Parcelable.Creator<MapBuilding> CREATOR = new Parcelable.Creator<MapBuilding>() {
        @Override
        public MapBuilding createFromParcel(Parcel source) {
            // Reads fields in exactly the order writeToParcel writes them; reading out of order
            // would shift every later field.
            BuildingBuilder builder = getBuilder();
            builder.setLatitude(source.readDouble());
            builder.setLongitude(source.readDouble());
            builder.setId(source.readString());
            builder.setName(source.readString());
            builder.setNumber(source.readString());
            // Parking travels as an int, 1 for true and 0 for false.
            builder.setParking(source.readInt() != 0);
            List<String> synonyms = new ArrayList<String>();
            source.readStringList(synonyms);
            builder.setSynonyms(synonyms);
            // Returns null when the restored fields fail isValid, e.g. when name and number were
            // both null.
            return builder.getBuilding();
        }

        @Override
        public MapBuilding[] newArray(int size) {
            return new MapBuilding[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mNumber);
        dest.writeInt(mIsParking ? 1 : 0);
        // Copies the synonyms into a fresh ArrayList before writing them.
        List<String> writeList = new ArrayList<String>(mSynonyms);
        dest.writeStringList(writeList);
    }

    /**
     * Named buildings sort before unnamed ones via the extreme return values; named pairs compare
     * names ignoring case, e.g. "library" before "Science Hall". When neither has a name, both
     * numbers must be non-null or the comparison throws.
     */
    @Override
    public int compareTo(Object another) {
        if(!(another instanceof MapBuilding)) {
            throw new ClassCastException();
        }

        MapBuilding comparable = (MapBuilding)another;
        if (hasName()) {
            if (comparable.hasName()) {
                return mName.compareToIgnoreCase(comparable.getName());
            } else {
                return Integer.MIN_VALUE;
            }
        } else {
            if (comparable.hasName()) {
                return Integer.MAX_VALUE;
            } else {
                return mNumber.compareToIgnoreCase(comparable.getNumber());
            }
        }
    }

    @Override
    public boolean equals(Object otherBuilding) {
        boolean isEqual = false;
        if(otherBuilding instanceof  MapBuilding) {
            MapBuilding building = (MapBuilding)otherBuilding;
            // Buildings match when they share an id, or when the other building has a non-empty
            // name and number equal to this one's. A null id, as a building made without one has,
            // matches no id.
            // hashCode is not overridden, so equal buildings can still land in different HashSet
            // buckets.
            isEqual =   (building.getId() != null && building.getId().equals(mId)) || //The buildings have the same id.
                    ((building.hasName() && building.getName().equals(mName) && building.hasNumber() && building.getNumber().equals(mNumber))); //The buildings have the same name and number.
        }
        return isEqual;
    }




    /**
     * Fields mirror MapBuilding, but synonyms start null, and the coordinates start at -1 to mark
     * them as unset.
     */
    public static class BuildingBuilder {
        private String mId;
        private double mLongitude;
        private double mLatitude;
        private String mNumber;
        private String mName;
        private boolean mIsParking;
        private List<String> mSynonyms;

        private BuildingBuilder() {
            mId = null;
            mLongitude = -1;
            mLatitude = -1;
            mNumber = null;
            mName = null;
            mIsParking = false;
            mSynonyms = null;
        }

        public static BuildingBuilder getBuilder() {
            return new BuildingBuilder();
        }

        /**
         * The synonym list of a copy built this way is shared with the source building.
         */
        public static BuildingBuilder getBuilder(MapBuilding building) {
            BuildingBuilder builder = new BuildingBuilder();
            builder.setLongitude(building.getLongitude());
            builder.setLatitude(building.getLatitude());
            builder.setId(building.getId());
            builder.setParking(building.isParking());
            if(building.hasName()) {
                builder.setName(building.getName());
            }
            if(building.hasNumber()) {
                builder.setNumber(building.getNumber());
            }
            if(building.hasSynonyms()) {
                builder.setSynonyms(building.getSynonyms());
            }
            return builder;
        }

        public void setLongitude(double longitude) {
            this.mLongitude = longitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public void setLatitude(double latitude) {
            this.mLatitude = latitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public void setNumber(String number) {
            this.mNumber = number;
        }

        public String getNumber() {
            return mNumber;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getName() {
            return mName;
        }

        public void setId(String id) { mId = id; }

        public void setParking(boolean parking) { mIsParking = parking; }

        public void setSynonyms(List<String> synonyms) { mSynonyms = synonyms; }

        /**
         * Needs setSynonyms to have been called first, because the list starts null.
         */
        public void addSynonym(String synonym) { mSynonyms.add(synonym); }

        /**
         * Wraps the current list, so synonyms must have been set first.
         */
        public List<String> getSynonyms() { return Collections.unmodifiableList(mSynonyms); }

        public boolean isValid() {
            // Valid when neither coordinate is -1 and at least one of number or name is non-null;
            // e.g. latitude 40 with longitude unset is invalid, and an empty-string name still
            // passes.
            return !( !(mLongitude != -1 && mLatitude != -1) || (mNumber == null && mName == null) );
        }

        public MapBuilding getBuilding() {
            MapBuilding building = null;
            if(this.isValid()) {
                // Null synonyms select the constructor that keeps MapBuilding's default empty
                // list.
                if(mSynonyms != null) {
                    building = new MapBuilding(mLatitude, mLongitude, mName, mNumber, mIsParking, mSynonyms);
                } else {
                    building = new MapBuilding(mLatitude, mLongitude, mName, mNumber, mIsParking);
                }
                building.setId(mId);
            }
            return building;
        }
    }

    /**
     * An inner class, so each instance is tied to the building that made it in getDisplay.
     */
    public class MapDisplay {
        public String primaryDisplay;
        public String secondaryDisplay;

        public MapDisplay() {

        }
    }
}
