/*
 * Fills a MapDatabase with four buildings, two of them parking, and checks lookup by name, synonym
 * or number in any case. It also checks that removal clears every way of finding a building and
 * that the nearest parking is chosen, or none when no parking is left.
 */
package com.quadeza.campusmap.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapDatabaseTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with the same four buildings
     * and no removal carries over.
     */
    private final MapDatabase mDatabase = new MapDatabase();

    public MapDatabaseTest() {
        // The database's onCreate runs before any building is added.
        mDatabase.onCreate();
        add("b01", 41.5541, -87.9030, "Alder Library", "B12", false, "Library", "Main Stacks");
        add("b04", 41.5519, -87.9035, "Dogwood Hall", "H7", false);
        add("b06", 41.5559, -87.9026, "North Parking Lot", "P1", true);
        add("b07", 41.5508, -87.9017, "South Parking Garage", "P2", true);
    }

    /**
     * The varargs synonyms are copied into an ArrayList for the constructor.
     */
    private void add(String id, double latitude, double longitude, String name, String number, boolean parking, String... synonyms) {
        MapBuilding building = new MapBuilding(latitude, longitude, name, number, parking, new ArrayList<>(Arrays.asList(synonyms)));
        building.setId(id);
        mDatabase.addBuilding(building);
    }

    private String found(String searchTerm) {
        MapBuilding building = mDatabase.findBuilding(searchTerm);
        return building == null ? null : building.getId();
    }

    @Test
    public void findsByNameSynonymOrNumberInAnyCase() {
        // Part of the name in lowercase finds "Dogwood Hall".
        assertEquals("b04", found("dogwood"));
        assertEquals("b01", found("MAIN STACKS"));
        assertEquals("b01", found("B12"));
        assertEquals("b01", found("b12"));
        assertNull(found("Zeppelin"));
        // "park" matches both parking buildings, and the north lot comes first.
        assertEquals(2, mDatabase.findAllBuildings("park").size());
        assertEquals("North Parking Lot", mDatabase.findAllBuildings("park").get(0).getName());
    }

    @Test
    public void removesABuildingByIdFromEveryIndex() {
        // Removing by id alone must drop the building's name, synonym and number entries.
        mDatabase.removeBuilding("b01");

        assertNull(found("Alder"));
        assertNull(found("Main Stacks"));
        assertNull(found("B12"));
        assertEquals(3, mDatabase.getBuildings().size());
    }

    @Test
    public void closestParkingIsTheNearestLotOrNone() {
        // From Dogwood Hall the garage is nearer. The latitude gaps are 0.0011 to b07 against
        // 0.0040 to b06.
        assertEquals("b07", mDatabase.findClosestParking(new LatLng(41.5519, -87.9035)).getId());
        assertEquals("b06", mDatabase.findClosestParking(new LatLng(41.5541, -87.9030)).getId());

        mDatabase.removeBuilding("b06");
        mDatabase.removeBuilding("b07");
        // With both lots removed, no parking is found and null is returned.
        assertNull(mDatabase.findClosestParking(new LatLng(41.5519, -87.9035)));
    }
}
