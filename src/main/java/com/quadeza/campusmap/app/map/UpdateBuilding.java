/*
 * Pairs a building with a flag telling whether it should be added to the map or removed from it.
 */
package com.quadeza.campusmap.app.map;

public class UpdateBuilding {
    private MapBuilding mBuilding;
    private boolean mAddToMap; //true -> add, false -> remove.

    public UpdateBuilding(MapBuilding building, boolean addToMap) {
        mBuilding = building;
        mAddToMap = addToMap;
    }

    public MapBuilding getBuilding() { return mBuilding; }
    public boolean addToMap() { return mAddToMap; }
}
