/*
 * Screen for viewing and editing one building. The building arrives as a parcelable extra, and its
 * name, number and synonyms are shown in widgets; its street address is fetched asynchronously
 * through AddressHandler and shown when addressResult is called back. Edits collect in a
 * BuildingBuilder copied from the source. The add or submit menu items first copy the GUI state
 * into that builder with updateTargetBuilding, then onComplete compares the result against the
 * source. It finishes with RESULT_OK and the new building, or RESULT_CANCELED when nothing
 * changed; the add flag returned is the incoming flag OR'd with the add button choice.
 */
package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.AddressHandler;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.util.List;

/**
 * Activity that allows a user to add a new building to the map, edit an existing building,
 * or simply view information about an existing building. Accepts a single building using an
 * intent and returns a single, potentially modified building using another intent.
 */
public class BuildingDetailActivity extends Activity implements AddressHandler.AddressCallback {

    /**
     * Building as received from the Intent. It is never modified and serves as the baseline
     * onComplete compares edits against.
     */
    private MapBuilding mSourceBuilding;

    /**
     * Builder seeded from the source in loadFromSource; it holds the edits until getBuilding
     * produces the returned building.
     */
    private MapBuilding.BuildingBuilder mTargetBuilding;

    /**
     * Holds the edited synonym list shown in the ListView; updateTargetBuilding reads the list
     * back from it.
     */
    private SynonymAdapter mSynonymAdapter;

    private AdHandler mAdHandler;

    /**
     * Created with this activity as its callback, so lookup replies arrive in addressResult.
     */
    private AddressHandler mAddressHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Hegemony.BuildingDetail", "onCreate()");
        setContentView(R.layout.activity_building_config);

        // Whether ads show is decided by the starting Intent's ad flag, which defaults to false
        // when absent.
        mAdHandler = new AdHandler(this, null);
        mAdHandler.onCreate(savedInstanceState);
        mAdHandler.displayAds(getIntent().getBooleanExtra(getResources().getString(R.string.ad_handler_key), false));

        mAddressHandler = new AddressHandler(this, this);
        mAddressHandler.onCreate(savedInstanceState);

        // The source building must be present in the Intent. loadFromSource, the location search
        // and the title all use it at once, with no fallback.
        mSourceBuilding = getIntent().getParcelableExtra(getResources().getString(R.string.building_config_key));
        loadFromSource(mSourceBuilding);
        // Request id 0 is sent, but addressResult ignores both the id and the success flag.
        // Whatever first string comes back, including failure text, is shown in the address field.
        mAddressHandler.searchByLocation(0, mSourceBuilding.getLatLng());
        getActionBar().setDisplayShowHomeEnabled(false);

        // The title falls back to the app name when the building has no name.
        if(mSourceBuilding.hasName()) {
            getActionBar().setTitle(mSourceBuilding.getName());
        }
        else {
            getActionBar().setTitle(R.string.app_name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // AddressHandler is started and stopped in step with this activity's onStart and onStop.
        mAddressHandler.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAddressHandler.onStop();
    }

    /**
     * This method creates the action bar menu for a current building.
     *
     * @param menu Current action bar
     * @return Returns true if menu was created successfully
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.building_config_action_bar, menu);
        Log.v("Hegemony.BuildingDetail", "Building config menu created");
        return true;
    }

    /**
     * Defines behavior for every potential item on an action bar.
     *
     * @param item Currently selected action bar item
     * @return Returns true if action bar item action was completed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            // Both buttons save the GUI edits first. Add marks the building for the map, while
            // submit only returns the edits.
            case R.id.building_config_menu_add:
                Log.v("Hegemony.BuildingDetail", "Building config menu add button selected");
                // Must run before onComplete, which reads the builder and would otherwise return
                // the unedited source values.
                updateTargetBuilding();
                onComplete(true);
                break;
            case R.id.building_config_menu_submit:
                Log.v("Hegemony.BuildingDetail", "Building config menu submit button selected");
                updateTargetBuilding();
                onComplete(false);
                break;
            case android.R.id.home:
                Log.v("Hegemony.BuildingDetail", "Building config menu back button selected");
                finish();
                break;
            default:
                Log.e("Hegemony.BuildingDetail", "Unknown building config menu item selected");
                // Returning false passes unhandled items on to the framework.
                result = false;
        }
        return result;
    }

    /**
     * Method that refreshes the GUI with data from provided source MapBuilding object.
     *
     * @param loadBuilding MapBuilding object to retrieve data from
     */
    private void loadFromSource(MapBuilding loadBuilding) {
        // A fresh builder replaces any earlier one, so calling this again discards edits not yet
        // returned.
        mTargetBuilding = MapBuilding.BuildingBuilder.getBuilder(loadBuilding);
        // Load all building data in the GUI
        ((EditText) findViewById(R.id.building_config_name)).setText(loadBuilding.getName());
        ((TextView) findViewById(R.id.building_config_number)).setText(loadBuilding.getNumber());

        // The adapter receives the building along with the row layout and the ids of the row's
        // text, swap and remove views.
        mSynonymAdapter = new SynonymAdapter(this, R.layout.listview_building_config,
                R.id.building_config_synonym_text, R.id.building_config_synonym_swap,
                R.id.building_config_synonym_remove, loadBuilding);
        // The adapter gets the same name EditText that updateTargetBuilding later reads, so any
        // change the adapter makes there ends up in the returned name.
        mSynonymAdapter.setNameReference(((EditText)findViewById(R.id.building_config_name)));
        // Add synonyms to the ListView
        ((ListView) findViewById(R.id.building_config_synonyms)).setAdapter(mSynonymAdapter);
    }

    /**
     * Method used as XML callback for press event in add synonym ImageButton. Starts a dialog
     * window and obtains text from it. Adds text to the synonym adapter if text is valid.
     * @param view Currently active View
     */
    public void addSynonym(View view) {
        // Create the dialog
        AlertDialog.Builder synonymDialog = new AlertDialog.Builder(this);
        // Inflated without a parent, because the dialog supplies its own container through
        // setView.
        View buildingConfigView = getLayoutInflater().inflate(R.layout.view_building_config_dialog, null);
        EditText buildingConfigInput = (EditText) buildingConfigView.findViewById(R.id.building_config_dialog_input);

        // Defines dialog button behavior
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only OK adds the typed text, passed on unchecked, and hides the keyboard
                        // opened for the input; cancel falls through to dismissal.
                        mSynonymAdapter.addSynonym(buildingConfigInput.getText().toString());
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(buildingConfigInput.getWindowToken(),0);
                        break;
                    default:
                        break;
                }
                // Both dialog buttons share this listener, so every click ends by dismissing the
                // dialog.
                dialog.dismiss();
            }
        };

        synonymDialog.setTitle(R.string.building_config_synonym_dialog_title);
        synonymDialog.setView(buildingConfigView);
        synonymDialog.setNegativeButton(android.R.string.cancel, clickListener);
        synonymDialog.setPositiveButton(android.R.string.ok, clickListener);
        synonymDialog.show();
    }

    /**
     * Updates target building with any changes made via GUI.
     */
    private void updateTargetBuilding() {
        // Copies only the name and synonyms; the number and location stay as loaded from the
        // source.
        mTargetBuilding.setName(((EditText)findViewById(R.id.building_config_name)).getText().toString());
        mTargetBuilding.setSynonyms(mSynonymAdapter.getSynonyms());
    }

    /**
     * Method that sets return intent value and callback result for this activity. Should only be
     * called before activity ends in order to properly return an updated building instance.
     * NOTE: Callback may be called with a result that is equal to the current source building,
     * even if no changes were actually made to the building.
     */
    private void onComplete(boolean addToMap) {
        // Built even for the unchanged case, so the add flag is always returned to the caller.
        Intent returnIntent = new Intent();
        // The add flag stored next is the incoming flag OR addToMap. Example: an incoming true
        // followed by submit (false) still returns true, so a building already marked for adding
        // stays marked.
        MapBuilding returnBuilding = mTargetBuilding.getBuilding();

        // If we were told to add this building to the map, set return extra
        returnIntent.putExtra(getResources().getString(R.string.building_config_add_key),
                getIntent().getBooleanExtra(getResources().getString(R.string.building_config_add_key), addToMap) || addToMap);


        // If the source building equals the target building, simply return with no changes
        if(returnBuilding.getName().equals(mSourceBuilding.getName()) &&
                returnBuilding.getSynonyms().size() == mSourceBuilding.getSynonyms().size() &&
                returnBuilding.getSynonyms().equals(mSourceBuilding.getSynonyms()) && !addToMap) {
            // Reached only when the name and synonyms match the source and add was not pressed.
            // The result is RESULT_CANCELED, yet the Intent still carries the add flag. Renaming a
            // building and then typing the old name back also lands here.
            setResult(RESULT_CANCELED, returnIntent);
            Log.i("Hegemony.BuildingDetail", "No changes were made to the building. Exiting");
            Log.v("Hegemony.BuildingDetail", "Return building name: " + returnBuilding.getName());
            Log.v("Hegemony.BuildingDetail", "Return building synonym size: " + returnBuilding.getSynonyms().size());
            Log.v("Hegemony.BuildingDetail", "Source building name: " + mSourceBuilding.getName());
            Log.v("Hegemony.BuildingDetail", "Source building synonym size: " + mSourceBuilding.getSynonyms().size());
        }
        // Otherwise, return the MapBuilding we created in the GUI
        else {
            Log.v("Hegemony.BuildingDetail", "Building updated:");
            Log.v("Hegemony.BuildingDetail", "Name: " + mTargetBuilding.getName());
            Log.v("Hegemony.BuildingDetail", "Number: " + mTargetBuilding.getNumber());
            Log.v("Hegemony.BuildingDetail", "Synonyms:");
            for(String synonym: mTargetBuilding.getSynonyms()) {
                Log.v("BuildingDetailActivity", synonym);
            }
            // Any edit, or pressing add even with no edits, lands here. The built building is
            // returned under the config key with RESULT_OK.
            returnIntent.putExtra(getResources().getString(R.string.building_config_key), returnBuilding);
            setResult(RESULT_OK, returnIntent);
            Log.i("BuildingDetail", "BuildingDetailActivity returning modified building and exiting");
        }

        // Finishing here is what delivers the result set above to the calling activity.
        finish(); // Exits activity
    }

    /**
     * Method called by AddressHandler when it completes its asynchronous goal. Upon returning to
     * receiver, ensures that GUI completes the same change.
     *
     * @param addressMessage Message to place in the address TextView
     */
    @Override
    public void addressResult(boolean searchResult, int searchId, List<String> addressMessage) {
        ((TextView) findViewById(R.id.building_config_address))
                .setText(addressMessage.get(0));
    }
}
