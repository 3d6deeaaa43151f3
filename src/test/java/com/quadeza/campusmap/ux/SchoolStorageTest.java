/*
 * Saves the sample school with SchoolSaver and reads it back with SchoolLoader, each run to
 * completion by AppRun.idle. It checks the loaded id, name, initials, centre and buildings, and
 * that an unknown key reports failure.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.school.SchoolLoader;
import com.quadeza.campusmap.app.school.SchoolSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchoolStorageTest {
    private final CampusMapActivity mActivity = AppRun.start().get();
    private final List<Object> mLoaded = new ArrayList<>();

    /**
     * The callback appends three entries in order, success, a one-line summary and the building
     * list, so indexes 0 to 2 of mLoaded belong to one load.
     */
    private void load(String storageKey) {
        new SchoolLoader(mActivity, storageKey, (success, id, name, initials, center, buildings) -> {
            mLoaded.add(success);
            mLoaded.add(id + " " + name + " " + initials + " " + (center == null ? null : center.latitude + "," + center.longitude));
            mLoaded.add(buildings);
        }).execute();
        AppRun.idle();
    }

    @Test
    public void savedSchoolLoadsBack() {
        // A one-element array lets the lambda set a result the test reads afterwards.
        boolean[] saved = new boolean[1];
        new SchoolSaver(mActivity, "maple-hill", mActivity.mCurrentSchool, success -> saved[0] = success).execute();
        AppRun.idle();
        assertTrue(saved[0]);

        load("maple-hill");

        assertEquals(true, mLoaded.get(0));
        assertEquals("maple-hill Maple Hill University MHU 41.5532,-87.9021", mLoaded.get(1));
        List<MapBuilding> buildings = (List<MapBuilding>) mLoaded.get(2);
        assertEquals(7, buildings.size());
        assertEquals("Alder Library", buildings.get(0).getName());
        assertEquals("B12", buildings.get(0).getNumber());
        assertTrue(buildings.get(4).isParking());
    }

    @Test
    public void missingFileIsReportedAsAFailure() {
        load("no-such-school");

        // A failed load still calls back, with success false.
        assertFalse((Boolean) mLoaded.get(0));
    }
}
