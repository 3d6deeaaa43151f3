/*
 * Starts the app through AppRun and opens the building list from the map's menu. The tests check
 * the list, its filter and opening a building, then reload from a replaced data document and check
 * that the map ends up holding only the reloaded buildings. A failed reload must keep the list and
 * show the failure dialog.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuildingSelectTest {
    /**
     * Field initialisers run before the constructor body, so the map screen is running when its
     * menu is clicked.
     */
    private final ActivityController<CampusMapActivity> mMap = AppRun.start();
    private final BuildingSelectActivity mSelect;
    private final ListView mList;

    public BuildingSelectTest() {
        // peek leaves the started intent queued, so returnToMap can later take it as the request
        // it answers.
        shadowOf(mMap.get()).clickMenuItem(R.id.menu_manage_buildings);
        mSelect = Robolectric.buildActivity(BuildingSelectActivity.class,
                AppRun.parcelled(shadowOf(mMap.get()).peekNextStartedActivityForResult().intent)).setup().get();
        mList = mSelect.findViewById(R.id.building_select_list);
    }

    /**
     * Reload is the reset button followed by confirming its dialog. Idling then lets the reload's
     * posted work finish.
     */
    private void reload() {
        mSelect.getWindow().getDecorView().findViewById(R.id.building_select_reset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    @Test
    public void listsFiltersAndOpensBuildings() {
        assertEquals("Maple Hill University", ((TextView) mSelect.findViewById(R.id.building_select_school_name)).getText().toString());
        assertEquals("100 College Avenue, Maple Hill", ((TextView) mSelect.findViewById(R.id.building_select_school_address)).getText().toString());
        // The sample data holds seven buildings.
        assertEquals(7, mList.getAdapter().getCount());

        EditText filter = mSelect.getWindow().getDecorView().findViewById(R.id.building_select_search);
        filter.setText("park");
        // The "park" filter leaves the two parking buildings, with the north lot first.
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals("North Parking Lot", ((MapBuilding) mList.getAdapter().getItem(0)).getName());
        mSelect.getWindow().getDecorView().findViewById(R.id.building_select_search_clear).performClick();
        // Clearing empties the filter text and brings back all seven.
        assertEquals("", filter.getText().toString());
        assertEquals(7, mList.getAdapter().getCount());

        // Position 3 of the unfiltered list is Dogwood Hall. Opening it sends the building with
        // the add flag false, since it is an existing building.
        shadowOf(mList).performItemClick(3);
        Intent detail = shadowOf(mSelect).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Dogwood Hall", ((MapBuilding) detail.getParcelableExtra(mSelect.getString(R.string.building_config_key))).getName());
        assertFalse(detail.getBooleanExtra(mSelect.getString(R.string.building_config_add_key), true));
    }

    @Test
    public void reloadRefreshesTheListAndReplacesTheMapsBuildings() {
        // The one-building document is read only during the reload, and the sample path is put
        // back afterwards.
        AppRun.withData("{\"schoolBuildings\": {\"maple-hill\": {\"buildings\": {"
                + "\"b09\": {\"name\": \"Fir Chapel\", \"number\": \"C2\", \"latitude\": 41.5, \"longitude\": -87.9}}}}}", () -> {
            reload();
            return null;
        });
        assertEquals(mSelect.getString(R.string.building_select_reload_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, mList.getAdapter().getCount());
        mSelect.finish();

        AppRun.returnToMap(mMap, mSelect);

        // The map's buildings were replaced by the reloaded one, not added to, so just one is
        // left.
        assertEquals(1, mMap.get().mCurrentSchool.getBuildings().getBuildings().size());
        assertEquals("Fir Chapel", mMap.get().mCurrentSchool.getBuildings().getBuildings().get(0).getName());
    }

    @Test
    public void failedReloadShowsTheFailureDialog() {
        // "{" is malformed JSON, so the reload fails.
        AppRun.withData("{", () -> {
            reload();
            return null;
        });
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mSelect.getString(R.string.download_failed_message), shadowOf(failure).getMessage().toString());
        // The failed reload leaves the list's seven buildings in place.
        assertEquals(7, mList.getAdapter().getCount());

        // Confirming the failure dialog leads back to the reload dialog, whose message is checked
        // next.
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(mSelect.getString(R.string.building_select_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
