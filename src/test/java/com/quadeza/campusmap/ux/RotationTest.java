package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.quadeza.campusmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    @Test
    public void rotatedMapKeepsMarkersCameraAndAdState() {
        ActivityController<CampusMapActivity> controller = AppRun.start();
        CampusMapActivity activity = controller.get();
        ((SearchView) activity.getWindow().getDecorView().findViewById(R.id.map_search_input)).setQuery("Dogwood", true);
        activity.onActivityResult(activity.getResources().getInteger(R.integer.billing_remove_ads_request_code), Activity.RESULT_OK, new Intent());
        ShadowProcess.clearKilledProcesses();

        activity = controller.recreate().get();
        AppRun.idle();

        GoogleMap map = AppRun.map(activity);
        assertEquals(1, map.markers.size());
        assertEquals("Dogwood Hall", map.markers.get(0).options.title);
        assertEquals(41.5519, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(activity.getResources().getInteger(R.integer.focus_zoom_level), map.getCameraPosition().zoom, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(0, map.padding[3]);
        // The licence check had not passed, so the recreated screen checks again.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
