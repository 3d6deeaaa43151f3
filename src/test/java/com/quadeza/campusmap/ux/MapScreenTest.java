/*
 * Each test starts the app with the sample school and works the map screen as a user would:
 * searching, tapping an info window and picking a dialog item, pressing back and choosing menu
 * items. Results are read from the intents Robolectric records, the latest alert dialog, and the
 * markers, padding and location flag the GoogleMap object exposes. JUnit makes a new instance per
 * test, so the field initializers give each test its own activity and map.
 */
package com.quadeza.campusmap.ux;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.CampusMap;
import com.quadeza.campusmap.app.map.MapBuilding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private final ActivityController<CampusMapActivity> mController = AppRun.start();
    private CampusMapActivity mActivity = mController.get();
    private GoogleMap mMap = AppRun.map(mActivity);

    /**
     * Submits the query and returns the newest marker, counting on a match being appended to
     * map.markers; after a failed search this gives an older marker, or throws on an empty list.
     */
    private Marker search(String query) {
        ((SearchView) mActivity.getWindow().getDecorView().findViewById(R.id.map_search_input)).setQuery(query, true);
        return mMap.markers.get(mMap.markers.size() - 1);
    }

    /**
     * Opens the info window's option list and taps the item at option: 0 edits the building, 1 and
     * 2 start navigation, 3 removes the marker, as the test below shows.
     */
    private void choose(Marker marker, int option) {
        mMap.infoWindowClickListener.onInfoWindowClick(marker);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void infoWindowOptionsEditRouteAndRemove() {
        Marker hall = search("Dogwood");

        choose(hall, 0);
        Intent edit = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Dogwood Hall", ((MapBuilding) edit.getParcelableExtra(mActivity.getString(R.string.building_config_key))).getName());
        assertTrue(edit.getBooleanExtra(mActivity.getString(R.string.building_config_add_key), false));

        choose(hall, 1);
        Intent directions = shadowOf(mActivity).getNextStartedActivity();
        // Option 1 walks (mode=w) to the hall's own coordinates and is sent to the Google Maps app
        // alone.
        assertEquals("google.navigation:q=41.5519,-87.9035&mode=w", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());

        choose(hall, 2);
        // Option 2 navigates, with no mode, to a point other than the hall.
        assertEquals("google.navigation:q=41.5508,-87.9017", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // Library adds a second marker, and removing it leaves only the hall; the list comparison
        // checks both count and identity.
        choose(search("Library"), 3);
        assertEquals(Collections.singletonList(hall), mMap.markers);
        // The removed marker is off the back stack too, so back takes the one that shows.
        mActivity.onBackPressed();
        assertTrue(mMap.markers.isEmpty());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void renamedBuildingIsFoundByItsNewNameAndItsMarkerReplaced() {
        search("Library");
        choose(search("Dogwood"), 0);
        // The detail activity is built from the intent the map started for a result, so
        // returnToMap can carry its answer back.
        Intent edit = AppRun.parcelled(shadowOf(mActivity).peekNextStartedActivityForResult().intent);
        BuildingDetailActivity detail = Robolectric.buildActivity(BuildingDetailActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.building_config_name)).setText("Elm Hall");
        shadowOf(detail).clickMenuItem(R.id.building_config_menu_add);

        AppRun.returnToMap(mController, detail);

        // The edited building's marker takes the old one's slot at index 1 instead of being added,
        // and searching the new name finds that marker rather than adding a third.
        assertEquals(2, mMap.markers.size());
        assertEquals("Elm Hall", mMap.markers.get(1).options.title);
        assertEquals("Elm Hall", search("Elm").options.title);
        assertEquals(2, mMap.markers.size());
        assertNull(mActivity.mCurrentSchool.getBuildings().findBuilding("Dogwood"));
        // The replaced marker is off the back stack, so two presses take both markers that show.
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        assertTrue(mMap.markers.isEmpty());
    }

    @Test
    public void parkingWithoutALotWarns() {
        // withData puts a one-building school with no parking building in place while
        // AppRun::start runs; both fields are replaced so search and choose use this activity's
        // map.
        mActivity = AppRun.withData("{\"schools\": {\"maple-hill\": {\"name\": \"Maple Hill University\", \"latitude\": 41.5, \"longitude\": -87.9}},"
                + "\"schoolBuildings\": {\"maple-hill\": {\"buildings\": {"
                + "\"b04\": {\"name\": \"Dogwood Hall\", \"number\": \"H7\", \"latitude\": 41.5519, \"longitude\": -87.9035}}}}}", AppRun::start).get();
        mMap = AppRun.map(mActivity);

        choose(search("Dogwood"), 2);

        assertEquals(mActivity.getString(R.string.parking_warning_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backRemovesTheNewestMarkerThenClosesAndClearEmptiesTheMap() {
        search("Dogwood");
        search("Library");

        mActivity.onBackPressed();
        assertEquals(1, mMap.markers.size());
        assertEquals("Dogwood Hall", mMap.markers.get(0).options.title);

        shadowOf(mActivity).clickMenuItem(R.id.menu_clear_button);
        assertTrue(mMap.markers.isEmpty());
        assertFalse(mActivity.isFinishing());

        // With the map already empty, back falls through to finishing the activity.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void grantedLocationPermissionTurnsMyLocationOn() {
        // The screen asks for fine location at start, and my-location stays off until a grant is
        // reported.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(mMap.myLocationEnabled);

        shadowOf(mActivity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // The grant is recorded on the application first, so a permission check made inside the
        // callback also passes.
        mActivity.onRequestPermissionsResult(CampusMap.LOCATION_REQUEST_CODE, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(mMap.myLocationEnabled);
    }

    @Test
    public void adShowsUntilAdsAreBought() {
        View ad = mActivity.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The map's fourth padding value makes room for the ad; it must drop once the ad is gone.
        int paddingWithAd = mMap.padding[3];
        assertTrue(paddingWithAd > 0);

        shadowOf(mActivity).clickMenuItem(R.id.menu_ads);
        // The purchase is started through an IntentSender; its request code is the one the results
        // below are delivered with.
        ShadowActivity.IntentSenderRequest purchase = shadowOf(mActivity).getLastIntentSenderRequest();
        Intent purchaseScreen = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.android.vending.billing.PURCHASE", purchaseScreen.getAction());
        assertEquals("remove_ads", purchaseScreen.getStringExtra("sku"));

        mActivity.onActivityResult(purchase.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.VISIBLE, ad.getVisibility());
        mActivity.onActivityResult(purchase.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(mMap.padding[3] < paddingWithAd);
    }

    @Test
    public void feedbackOpensTheStoreListing() {
        shadowOf(mActivity).clickMenuItem(R.id.menu_feedback);

        assertEquals("market://details?id=com.quadeza.campusmap", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }
}
