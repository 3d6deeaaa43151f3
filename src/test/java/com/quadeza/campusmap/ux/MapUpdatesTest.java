package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.quadeza.campusmap.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MapUpdatesTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final ActivityController<CampusMapActivity> mController = AppRun.start();
    private final CampusMapActivity mActivity = mController.get();
    private final GoogleMap mMap = AppRun.map(mActivity);

    /** Hands a child screen's result back to the map screen as Android does, then resumes it. */
    private void returnToMap(Activity child) {
        mController.pause();
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), AppRun.parcelled(shadowOf(child).getResultIntent()));
        mController.resume();
    }

    @Test
    public void renamedBuildingIsFoundByItsNewNameAndItsMarkerReplaced() {
        SearchView search = mActivity.getWindow().getDecorView().findViewById(R.id.map_search_input);
        search.setQuery("Dogwood", true);
        mMap.infoWindowClickListener.onInfoWindowClick(mMap.markers.get(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = AppRun.parcelled(shadowOf(mActivity).peekNextStartedActivityForResult().intent);
        BuildingDetailActivity detail = Robolectric.buildActivity(BuildingDetailActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.building_config_name)).setText("Elm Hall");
        shadowOf(detail).clickMenuItem(R.id.building_config_menu_add);

        returnToMap(detail);

        assertEquals(1, mMap.markers.size());
        assertEquals("Elm Hall", mMap.markers.get(0).options.title);
        search.setQuery("Elm", true);
        assertEquals(1, mMap.markers.size());
        assertEquals("Elm Hall", mActivity.mCurrentSchool.getBuildings().findBuilding("elm").getName());
        assertEquals(null, mActivity.mCurrentSchool.getBuildings().findBuilding("Dogwood"));
    }

    @Test
    public void mapReloadedInBuildingSelectReplacesTheMapsBuildings() throws Exception {
        shadowOf(mActivity).clickMenuItem(R.id.menu_manage_buildings);
        BuildingSelectActivity select = Robolectric.buildActivity(BuildingSelectActivity.class,
                AppRun.parcelled(shadowOf(mActivity).peekNextStartedActivityForResult().intent)).setup().get();
        File data = mFolder.newFile("reloaded.json");
        Files.write(data.toPath(), ("{\"schoolBuildings\": {\"maple-hill\": {\"buildings\": {"
                + "\"b09\": {\"name\": \"Fir Chapel\", \"number\": \"C2\", \"latitude\": 41.5, \"longitude\": -87.9}}}}}").getBytes());
        String dataFile = System.getProperty("firebase.database.file");
        System.setProperty("firebase.database.file", data.getPath());
        try {
            select.getWindow().getDecorView().findViewById(R.id.building_select_reset).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("firebase.database.file", dataFile);
        }
        select.finish();

        returnToMap(select);

        assertEquals(1, mActivity.mCurrentSchool.getBuildings().getBuildings().size());
        assertEquals("Fir Chapel", mActivity.mCurrentSchool.getBuildings().getBuildings().get(0).getName());
    }
}
