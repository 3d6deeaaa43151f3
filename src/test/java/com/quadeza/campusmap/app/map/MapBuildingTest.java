/*
 * Checks MapBuilding's JSON and Parcel round trips, the display text fallbacks, the natural sort
 * order, the builder's checks and copying, and equality. Tests build a sample parking lot with
 * lot() and compare buildings through the single string from fields().
 */
package com.quadeza.campusmap.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapBuildingTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new lot, so no test can change another's sample. The id is set after
     * construction because the constructor takes none.
     */
    private static MapBuilding lot() {
        MapBuilding lot = new MapBuilding(41.5559, -87.9026, "North Parking Lot", "P1", true, new ArrayList<>(Arrays.asList("North Lot")));
        lot.setId("b06");
        return lot;
    }

    /**
     * Joins every field into one string, so one assertEquals checks them all and the failure
     * message shows which field differs.
     */
    private static String fields(MapBuilding building) {
        return building.getId() + " " + building.getLatitude() + " " + building.getLongitude() + " " + building.getName() + " "
                + building.getNumber() + " " + building.isParking() + " " + building.getSynonyms();
    }

    @Test
    public void jsonAndParcelRoundTripsKeepEveryField() {
        assertEquals(fields(lot()), fields(new MapBuilding(lot().toJSON())));

        Parcel parcel = Parcel.obtain();
        lot().writeToParcel(parcel, 0);
        // The read position is rewound to the start, or createFromParcel would start reading after
        // the written data.
        parcel.setDataPosition(0);
        assertEquals(fields(lot()), fields(MapBuilding.CREATOR.createFromParcel(parcel)));
        parcel.recycle();
    }

    @Test
    public void displayFallsBackToTheNumber() {
        MapBuilding.MapDisplay named = lot().getDisplay(mContext);
        assertEquals("North Parking Lot", named.primaryDisplay);
        // The secondary line is built from the number: "P1" becomes "Building P1".
        assertEquals("Building P1", named.secondaryDisplay);

        assertEquals("No building number", new MapBuilding(41.5, -87.9, "Dogwood Hall", null, false).getDisplay(mContext).secondaryDisplay);

        // With no name, the primary line falls back to the number text as well.
        MapBuilding.MapDisplay numbered = new MapBuilding(41.5, -87.9, null, "M3", false).getDisplay(mContext);
        assertEquals("Building M3", numbered.primaryDisplay);
        assertEquals("Building M3", numbered.secondaryDisplay);
    }

    @Test
    public void sortsByNameIgnoringCaseThenNamelessByNumber() {
        List<MapBuilding> buildings = new ArrayList<>(Arrays.asList(new MapBuilding(0, 0, null, "M3", false),
                new MapBuilding(0, 0, "birch Center", "S4", false), new MapBuilding(0, 0, null, "a1", false),
                new MapBuilding(0, 0, "Alder Library", "B12", false)));

        // Sorts by MapBuilding's own compareTo.
        Collections.sort(buildings);

        List<String> order = new ArrayList<>();
        for (MapBuilding building : buildings) {
            order.add(building.getDisplay(mContext).primaryDisplay);
        }
        // Named buildings come first, with case ignored ("Alder" before "birch"). Nameless ones
        // follow, ordered by number. "a1" coming before "M3" shows that case is ignored there too,
        // because a case-sensitive order would put the uppercase "M3" first.
        assertEquals(Arrays.asList("Alder Library", "birch Center", "Building a1", "Building M3"), order);
    }

    @Test
    public void builderNeedsCoordinatesAndANameOrNumberAndCopiesEveryField() {
        MapBuilding.BuildingBuilder builder = MapBuilding.getBuilder();
        builder.setName("Dogwood Hall");
        // A name without coordinates is not enough, so the builder returns null.
        assertNull(builder.getBuilding());
        builder.setLatitude(41.5519);
        builder.setLongitude(-87.9035);
        assertEquals("Dogwood Hall", builder.getBuilding().getName());
        builder.setName(null);
        // With both name and number empty, the builder refuses again.
        assertNull(builder.getBuilding());
        builder.setNumber("H7");
        assertEquals("H7", builder.getBuilding().getNumber());

        // A copy keeps the parking flag, so an edited lot is still found as parking.
        MapBuilding copy = MapBuilding.BuildingBuilder.getBuilder(lot()).getBuilding();
        // A copy made from an existing building keeps every field, including its id.
        assertEquals(fields(lot()), fields(copy));
        assertTrue(copy.isParking());
    }

    @Test
    public void buildingsMatchByIdOrByNameAndNumber() {
        MapBuilding unsaved = new MapBuilding(41.5559, -87.9026, "North Parking Lot", "P1", true);

        // unsaved has no id, yet it equals the lot because name and number both match.
        assertTrue(lot().equals(unsaved));
        // The same name with a missing number does not match.
        assertFalse(lot().equals(new MapBuilding(41.5559, -87.9026, "North Parking Lot", null, true)));
        MapBuilding moved = new MapBuilding(0, 0, "Lot", "P9", true);
        moved.setId("b06");
        // A matching id is enough on its own, even when position, name and number all differ.
        assertTrue(lot().equals(moved));
    }
}
