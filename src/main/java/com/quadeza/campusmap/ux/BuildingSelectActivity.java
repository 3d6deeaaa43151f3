/*
 * Lists a school's buildings from a MapDatabase passed in the starting Intent, filters them as the
 * user types in the action bar search field, and opens BuildingDetailActivity for the tapped
 * building. The starting Intent is kept in mReturn and reused as this activity's result. A map
 * reload through MapUpdater refills the database and stores it in mReturn under the updated-map
 * key, and a detail result is merged with mReturn before being passed up. Any return from the
 * detail screen finishes this activity too, so each visit handles one building. A failed map
 * download shows a dialog that either retries through onReloadMap or ends the process.
 */
package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapDatabase;
import com.quadeza.campusmap.app.map.MapUpdater;

import java.util.List;

/**
 * Activity that provides a better means of quickly accessing buildings. A search menu, clear
 * search button, and map reload button are available, and objects are nicely grouped in an
 * easy-to-read ListView. Accepts a new set of buildings using an intent, and passes the
 * new set into a populated ListView for user perusal. User selection opens BuildingDetailActivity.
 * User requested reload triggers a complete reload of the map.
 */
public class BuildingSelectActivity extends Activity
        implements MapUpdater.MapUpdateCallback, MapDownloadFailureDialog.FailureDialogCallback {

    /**
     * Starting Intent reused as the result Intent, so extras added to it, such as the updated map,
     * travel back to the caller.
     */
    private Intent mReturn;

    private BuildingSelectAdapter mMapAdapter;

    /**
     * Shared by the search and reload code: searches query it, and onMapUpdated refills it in
     * place.
     */
    private MapDatabase mBuildingDatabase;

    /**
     * Add flag from the starting Intent, defaulting to false; it is forwarded unchanged to every
     * BuildingDetailActivity launch.
     */
    private boolean mAddToMap;

    /**
     * School id from the starting Intent, used only when building the MapUpdater for reloads.
     */
    private String mSchoolId;

    private AdHandler mAdHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Hegemony.BuildingSelect", "onCreate()");

        setContentView(R.layout.activity_building_select);

        mAdHandler = new AdHandler(this, null);
        mAdHandler.onCreate(savedInstanceState);
        // Ads are set from the Intent flag only on first creation. After recreation displayAds is
        // not called here, which leaves any saved state given to AdHandler.onCreate in effect.
        if(savedInstanceState == null) {
            mAdHandler.displayAds(getIntent().getBooleanExtra(
                    getResources().getString(R.string.ad_handler_key), false));
        }

        // Retrieve starting intent
        mReturn = getIntent();

        // The database must be in the Intent, because the adapter is built from its buildings
        // immediately with no fallback.
        mBuildingDatabase = getIntent().getParcelableExtra(getResources().getString(R.string.building_select_key));
        mAddToMap = getIntent().getBooleanExtra(getResources().getString(R.string.building_config_add_key), false);
        mSchoolId = getIntent().getStringExtra(getResources().getString(R.string.building_select_school_version_key));

        // Generate the mapAdapter with required List and ArrayAdapter constructor values
        final ListView displayView = (ListView) findViewById(R.id.building_select_list);
        // The adapter starts with the full building list; the search field later swaps in filtered
        // lists.
        mMapAdapter = new BuildingSelectAdapter(this, R.layout.listview_building_select,
                R.id.building_select_primary_input, R.id.building_select_secondary_input, mBuildingDatabase.getBuildings());

        // Set the mapAdapter on the ListView
        displayView.setAdapter(mMapAdapter);

        // Set the onItemClickListener to generate a new intent
        displayView.setOnItemClickListener(new SelectOnItemClickListener(this));

        // Display school information on screen
        ((TextView) findViewById(R.id.building_select_school_name)).setText(
                getIntent().getStringExtra(getResources().getString(R.string.building_select_school_name_key)));
        ((TextView) findViewById(R.id.building_select_school_address)).setText(
                getIntent().getStringExtra(getResources().getString(R.string.building_select_school_address_key)));
        getActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * Callback method for building detail activity that handles map building modification
     * and resulting map updating.
     *
     * @param requestCode Value provided by outgoing startActivityForResult
     * @param resultCode Code provided by return intent
     * @param data Return intent sent by initiating activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code was sent by startActivityForResult modification request activity
        if(requestCode == getResources().getInteger(R.integer.building_config_request_code)) {
            // If the modification was successful (result OK), return the modified building
            if(resultCode == RESULT_OK) {
                // fillIn copies mReturn's contents into data only where data lacks them. The
                // modified building therefore keeps priority, while an updated map from an earlier
                // reload is passed along as well.
                data.fillIn(mReturn, 0);
                setResult(RESULT_OK, data);
            }
            // Otherwise return the reloaded map, if one was set before this
            else if(mReturn.hasExtra(getResources().getString(R.string.building_select_updated_map))){
                // A cancelled detail result still returns RESULT_OK when a reload happened, so the
                // caller gets the new map. With neither case, no result is set here and the caller
                // sees the default cancel.
                setResult(RESULT_OK, mReturn);
            }
        }
        // Runs for every request code and result, so this screen always closes once any child
        // activity returns.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.building_select_action_bar, menu);

        // Complete logic on search EditText
        final EditText searchField = (EditText) menu.findItem(
                R.id.building_select_search_item).getActionView().findViewById(R.id.building_select_search);

        // Filtering happens on every text change, not only when the search is submitted.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // We do not need to worry about this method
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current query goes to the database each time, and the adapter's list
                // is replaced with the matches.
                mMapAdapter.updateBuildingList(mBuildingDatabase.findAllBuildings(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // We do not need to worry about this method
            }
        });

        ImageButton searchClear = (ImageButton) menu.findItem(
                R.id.building_select_search_item).getActionView().findViewById(R.id.building_select_search_clear);

        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which re-runs the filter with an empty
                // string.
                searchField.setText("");
            }
        });

        ImageButton dataReset = (ImageButton) menu.findItem(
                R.id.building_select_search_item).getActionView().findViewById(R.id.building_select_reset);

        dataReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload does not start immediately; onReloadMap asks for confirmation first.
                onReloadMap();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result here, so only a result set earlier by a reload
        // reaches the caller.
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = false;
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Lets AdHandler save its state, so the next onCreate can hand that state back to it.
        mAdHandler.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdHandler.onDestroy();
    }

    /**
    * Method that explicitly handles 'reload map' button from action bar by allowing the user
    * to choose whether or not to actually reload the map
    */
    public void onReloadMap() {
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    // Check that the user actually wishes to reload the map
                    case DialogInterface.BUTTON_POSITIVE:
                        // This activity is both the context and the callback, so the outcome
                        // arrives in onMapUpdated or onMapUpdateFailed; the school id from the
                        // starting Intent is passed along.
                        new MapUpdater(BuildingSelectActivity.this, BuildingSelectActivity.this, mSchoolId).retrieveMap(false, null);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel closes the dialog and nothing is reloaded.
                        dialog.cancel();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.building_select_dialog_title)
                .setMessage(R.string.building_select_dialog_message)
                .setPositiveButton(R.string.building_select_dialog_yes, clickListener)
                .setNegativeButton(R.string.building_select_dialog_no, clickListener)
                .show();
    }

    /**
     * Callback that is executed when MapUpdater completes its retrieval and update process with
     * a completely new set of MapBuilding objects. Returns this new set of MapBuilding objects
     * to the adapter for presentation to the user. Also sets activity callback to initiate activity
     * so that it can retrieve return extra and pass modified map up the activity tree.
     * NOTE: Be sure to set the proper return as return intent changes using this callback
     *
     * @param buildings New set of MapBuilding objects
     */
    @Override
    public void onMapUpdated(List<MapBuilding> buildings) {
        // Cleared and refilled in place rather than replaced, so the same object serves later
        // searches and is the one placed in the result.
        mBuildingDatabase.clear();
        mBuildingDatabase.addBuildings(buildings);

        // The list resets to the full new set even if search text is still showing in the field.
        mMapAdapter.updateBuildingList(buildings);
        // The result is set now, so leaving by any route still returns the reloaded map;
        // onActivityResult also checks for this extra.
        setResult(RESULT_OK, mReturn.putExtra(getResources().getString(R.string.building_select_updated_map), mBuildingDatabase));
        Toast.makeText(this, getResources().getString(R.string.building_select_reload_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * A callback method that is executed by MapUpdater to indicate that retrieval of the map has
     * failed. Sends user dialog to verify map reload.
     * NOTE: Applies no changes in return intent, as originally passed return intent is unchanged
     */
    @Override
    public void onMapUpdateFailed() {
        // The dialog reports back through onPositiveClick or onNegativeClick on this activity.
        new MapDownloadFailureDialog(this, this).show();
    }

    @Override
    public void onPositiveClick() {
        // Retry leads back to the confirmation dialog, so the user can fail and retry any number
        // of times.
        onReloadMap();
    }

    @Override
    public void onNegativeClick() {
        // Declining ends the whole app process, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * OnItemCLickListener that reacts to selection of list items by creating a new intent to
     * BuildingDetailActivity carrying selected MapBuilding object
     */
    private class SelectOnItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Context used to build the launch Intent; it is always this activity.
         */
        private Context mContext;

        public SelectOnItemClickListener(Context context) {
            this.mContext = context;
        }

        /**
         * Callback method that is executed when user clicks on a ListView item. Generates and sends
         * an Intent to BuildingDetailActivity containing the clicked item's corresponding MapBuilding object.
         *
         * @param parent   ListView that received click
         * @param view     View item that received click
         * @param position int location of item in ListView
         * @param id       long identification of ListView item
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes the adapter's current, possibly filtered list, so the building sent
            // matches the tapped row. The ad flag is AdHandler's current setting, and the request
            // code read from resources is the one onActivityResult checks.
            BuildingSelectActivity.this.startActivityForResult(
                    new Intent(mContext, BuildingDetailActivity.class)
                            .putExtra(mContext.getResources().getString(R.string.ad_handler_key),
                                    mAdHandler.displayAds())
                            .putExtra(getResources().getString(R.string.building_config_key),
                                    mMapAdapter.getBuilding(position))
                            .putExtra(getResources().getString(R.string.building_config_add_key),
                                    mAddToMap),
                    getResources().getInteger(R.integer.building_config_request_code));
        }
    }
}
