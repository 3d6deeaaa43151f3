package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.quadeza.campusmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsTheSampleSchool() {
        CampusMapActivity activity = AppRun.start().get();

        assertEquals("Maple Hill University", activity.mCurrentSchool.getName());
        assertEquals(7, activity.mCurrentSchool.getBuildings().getBuildings().size());
        GoogleMap map = AppRun.map(activity);
        assertEquals(41.5532, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-87.9021, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(activity.getResources().getInteger(R.integer.default_zoom_level), map.getCameraPosition().zoom, 0);
        assertTrue(!ShadowProgressDialog.getLatestDialog().isShowing());
    }
}
