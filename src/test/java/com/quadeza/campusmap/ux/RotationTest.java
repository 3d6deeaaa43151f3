/*
 * Fills the map with five markers and buys ad removal, then recreates the activity as a rotation
 * does. It checks that the new map shows the same markers in the same order, the camera on the
 * last building at focus zoom, and no ad or ad padding.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.quadeza.campusmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    /**
     * Marker titles in the order the map holds them.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers) {
            titles.add(marker.options.title);
        }
        return titles;
    }

    @Test
    public void rotatedMapKeepsMarkersCameraAndAdState() {
        ActivityController<CampusMapActivity> controller = AppRun.start();
        CampusMapActivity activity = controller.get();
        SearchView search = activity.getWindow().getDecorView().findViewById(R.id.map_search_input);
        List<String> shown = Arrays.asList("Cedar Student Union", "Alder Library", "South Parking Garage", "Birch Science Center", "Dogwood Hall");
        for (String name : shown) {
            search.setQuery(name, true);
        }
        // The purchase result is delivered directly, with the request code read from resources, so
        // no billing screen is involved.
        activity.onActivityResult(activity.getResources().getInteger(R.integer.billing_remove_ads_request_code), Activity.RESULT_OK, new Intent());
        // Starting the app already ends the process after the refused licence check, so the record
        // is cleared and the check below sees only what the recreated activity does.
        ShadowProcess.clearKilledProcesses();

        activity = controller.recreate().get();
        // Lets pending work run before the new map is read.
        AppRun.idle();

        GoogleMap map = AppRun.map(activity);
        assertEquals(shown, titles(map));
        // 41.5519 is Dogwood Hall's latitude, the last name searched.
        assertEquals(41.5519, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(activity.getResources().getInteger(R.integer.focus_zoom_level), map.getCameraPosition().zoom, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(0, map.padding[3]);
        // The licence check had not passed, so the recreated screen checks again.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Back still takes away the newest building first.
        activity.onBackPressed();
        assertEquals(shown.subList(0, 4), titles(map));
    }
}
