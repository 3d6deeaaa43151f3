/*
 * Starts the app in several states and checks the first screen. The sample school loads and the
 * camera centres on it, and a refused licence opens the store listing and ends the process. Empty,
 * partial or broken data shows a download-failure dialog whose retry loads the sample school.
 * AppRun.withData puts the given JSON in place while the given step runs; retry then finds the
 * seven sample buildings again.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.google.android.gms.maps.GoogleMap;
import com.quadeza.campusmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsTheSampleSchool() {
        CampusMapActivity activity = AppRun.start().get();

        assertEquals("Maple Hill University", activity.mCurrentSchool.getName());
        assertEquals(7, activity.mCurrentSchool.getBuildings().getBuildings().size());
        GoogleMap map = AppRun.map(activity);
        // The camera sits on the school's own coordinates at the default zoom, not the focus zoom
        // used for a searched building.
        assertEquals(41.5532, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-87.9021, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(activity.getResources().getInteger(R.integer.default_zoom_level), map.getCameraPosition().zoom, 0);
        // The progress dialog shown while loading is dismissed once the school is in.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedLicenceOpensTheStoreListingAndEndsTheProcess() {
        CampusMapActivity activity = AppRun.start().get();

        List<String> started = new ArrayList<>();
        // The started intents are drained in a loop because the store listing need not be the
        // first or only one.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getDataString());
        }
        assertTrue(started.contains("market://details?id=com.quadeza.campusmap"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void retry(CampusMapActivity activity) {
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_failed_message), shadowOf(failure).getMessage().toString());
        // The positive button is the retry; after idling, the seven sample buildings are loaded
        // and every dialog shown so far is closed.
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(7, activity.mCurrentSchool.getBuildings().getBuildings().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void missingSchoolOffersARetry() {
        CampusMapActivity activity = AppRun.withData("{}", AppRun::start).get();

        // "{}" has no schools at all, so the school is left with no buildings.
        assertEquals(0, activity.mCurrentSchool.getBuildings().getBuildings().size());
        retry(activity);
    }

    @Test
    public void wholeNumberCoordinatesLoadAndAMissingOneOffersARetry() {
        // Coordinates written as whole numbers, 42 and -88, must load as doubles for both the
        // school and its building.
        CampusMapActivity activity = AppRun.withData("{\"schools\": {\"maple-hill\": {\"name\": \"Maple Hill\", \"latitude\": 42, \"longitude\": -88}}, "
                + "\"schoolBuildings\": {\"maple-hill\": {\"buildings\": {\"b04\": {\"name\": \"Dogwood Hall\", \"latitude\": 42, \"longitude\": -88}}}}}",
                AppRun::start).get();
        assertEquals(-88, activity.mCurrentSchool.getBuildings().getBuildings().get(0).getLongitude(), 0);
        assertEquals(42, AppRun.map(activity).getCameraPosition().target.latitude, 0);

        // This school lacks a longitude, which counts as a failed download.
        retry(AppRun.withData("{\"schools\": {\"maple-hill\": {\"name\": \"Maple Hill\", \"latitude\": 42}}}", AppRun::start).get());
    }

    @Test
    public void failedBuildingDownloadOffersARetry() {
        // Create, start and resume run under the sample data; only visible runs under the broken
        // data.
        ActivityController<CampusMapActivity> opening = AppRun.launch().create().start().resume();
        // The school has been read; its buildings are read next, from a broken document.
        CampusMapActivity activity = AppRun.withData("{", opening::visible).get();

        assertEquals(0, activity.mCurrentSchool.getBuildings().getBuildings().size());
        retry(activity);
    }
}
