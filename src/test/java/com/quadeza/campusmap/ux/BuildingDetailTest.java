/*
 * Opens BuildingDetailActivity on a parcelled building, as another screen would send it. The tests
 * check the fields shown and that an address reply arriving while the screen is stopped waits for
 * it to start. They also trace a set of synonym edits to the returned building and check that
 * submitting an unchanged building cancels. Geocoder answers come from AddressRun.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.service.AddressRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressRun.AnsweringGeocoder.class)
public class BuildingDetailTest {
    /**
     * The library has two synonyms, which the synonym tests rely on.
     */
    private final MapBuilding mLibrary = new MapBuilding(41.5541, -87.9030, "Alder Library", "B12", false,
            new ArrayList<>(Arrays.asList("Library", "Main Stacks")));
    private ActivityController<BuildingDetailActivity> mController;
    private BuildingDetailActivity mDetail;

    private void open(MapBuilding building) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildingDetailActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.building_config_key), building);
        // The intent is parcelled first, so the screen reads a copy of the building made from a
        // Parcel.
        mController = Robolectric.buildActivity(BuildingDetailActivity.class, AppRun.parcelled(intent)).setup();
        mDetail = mController.get();
    }

    private String text(int id) {
        return ((TextView) mDetail.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for the row view at a position, so a row's controls can be reached without
     * laying out the list.
     */
    private View synonymRow(int position) {
        ListView synonyms = mDetail.findViewById(R.id.building_config_synonyms);
        return synonyms.getAdapter().getView(position, null, synonyms);
    }

    private MapBuilding submitted() {
        // Submitting must give RESULT_OK. The building is then read from a parcelled copy of the
        // result intent.
        shadowOf(mDetail).clickMenuItem(R.id.building_config_menu_submit);
        assertEquals(Activity.RESULT_OK, shadowOf(mDetail).getResultCode());
        return AppRun.parcelled(shadowOf(mDetail).getResultIntent()).getParcelableExtra(mDetail.getString(R.string.building_config_key));
    }

    @Test
    public void showsTheBuildingAndTheStreetAddressItsLookupReturned() {
        Address address = new Address(Locale.US);
        address.setSubThoroughfare("12");
        address.setThoroughfare("Elm Street");
        address.setLocality("Maple Hill");
        // The location lookup is answered with a number, a street and a town, but no state.
        AddressRun.byLocation = Collections.singletonList(address);
        open(mLibrary);

        assertEquals("Alder Library", text(R.id.building_config_name));
        assertEquals("B12", text(R.id.building_config_number));
        assertEquals(2, ((ListView) mDetail.findViewById(R.id.building_config_synonyms)).getAdapter().getCount());

        // A reply that comes while the screen is stopped waits for it to start again.
        mController.pause().stop();
        // Runs the lookup service the screen started when it opened. Idling then delivers its
        // reply while the screen is still stopped.
        AddressRun.handle(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        AppRun.idle();
        assertEquals("", text(R.id.building_config_address));
        mController.restart().start().resume();
        // With no state set, the text ends in the space that would come before the state, unlike
        // "Maple Hill IL" when a state is present.
        assertEquals("12 Elm Street, Maple Hill ", text(R.id.building_config_address));
    }

    @Test
    public void synonymEditsAreReturnedWithTheBuilding() {
        open(mLibrary);
        ArrayList<View> addButton = new ArrayList<>();
        // The add button is found by its content description text.
        mDetail.getWindow().getDecorView().findViewsWithText(addButton,
                mDetail.getString(R.string.building_config_add_synonym), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        // Adds "Stacks", which the expected result shows going last: Library, Main Stacks, Stacks.
        addButton.get(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.building_config_dialog_input)).setText("Stacks");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the dialog's button posted.
        AppRun.idle();
        ((EditText) synonymRow(0).findViewById(R.id.building_config_synonym_text)).setText("Reading Room");
        // Row 0 is now "Reading Room". Swapping row 1 trades "Main Stacks" with the name, so the
        // name becomes "Main Stacks" and row 1 becomes "Alder Library". Removing row 2 drops
        // "Stacks", which leaves the synonyms shown below.
        synonymRow(1).findViewById(R.id.building_config_synonym_swap).performClick();
        synonymRow(2).findViewById(R.id.building_config_synonym_remove).performClick();

        MapBuilding edited = submitted();
        assertEquals("Main Stacks", edited.getName());
        assertEquals(Arrays.asList("Reading Room", "Alder Library"), edited.getSynonyms());
        assertEquals("B12", edited.getNumber());
        // The default of true means a missing add flag would fail here. An edited building must be
        // returned with the flag false.
        assertFalse(shadowOf(mDetail).getResultIntent().getBooleanExtra(mDetail.getString(R.string.building_config_add_key), true));
    }

    @Test
    public void unchangedBuildingIsCancelled() {
        open(mLibrary);

        shadowOf(mDetail).clickMenuItem(R.id.building_config_menu_submit);

        // Submitting with no edits cancels instead of returning the building.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mDetail).getResultCode());
    }
}
