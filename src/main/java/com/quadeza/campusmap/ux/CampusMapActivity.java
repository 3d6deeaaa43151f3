/*
 * Hosts the campus map screen. onCreate builds a single School and hands it to the ad and search
 * handlers, so all of them act on the same map state. The activity forwards its lifecycle, menu
 * choices, back button and permission results to those objects. Edits made in the building select
 * and building detail screens come back through onActivityResult as parcelled MapDatabase or
 * MapBuilding extras and are passed to the School as buffered updates. The search view exists only
 * after onCreateOptionsMenu, so code that touches it checks for null.
 */
package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.handler.SearchHandler;
import com.quadeza.campusmap.app.handler.SecurityHandler;
import com.quadeza.campusmap.app.handler.monetization.AdBillingHandler;
import com.quadeza.campusmap.app.handler.monetization.AdHandler;
import com.quadeza.campusmap.app.map.CampusMap;
import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.map.MapDatabase;
import com.quadeza.campusmap.app.school.School;

/**
 * CampusMapActivity.java
 * <p>
 * Displays a map of the campus, showing building, parking and
 * walking path information to the user.
 */

public class CampusMapActivity extends Activity
        implements SearchHandler.SearchCallback, ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Protected so subclasses of this activity can reach the same handler instances.
     */
    protected AdBillingHandler mBillingHandler;
    protected AdHandler mAdHandler;
    protected SecurityHandler mSecurityHandler;
    protected SearchHandler mSearchHandler;
    protected School mCurrentSchool;
    private SearchView mSearchView;

    /**
     * Initialize activity components
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("Hegemony.CampusMapA", "onCreate()");
        //load in UI
        setContentView(R.layout.activity_campus_map);

        //initialize the security handler
        mSecurityHandler = new SecurityHandler(this);

        // The info click listener gets this activity, so its dialogs and the building detail
        // screen are launched from here and their results return to this activity's
        // onActivityResult.
        mCurrentSchool = new School(this, new CampusMapOnInfoClickListener(this));

        // The construction order matters: the ad handler needs the School, the billing handler
        // needs the ad handler, and the search handler needs the School plus this activity as its
        // completion callback.
        mAdHandler = new AdHandler(this, mCurrentSchool);
        mBillingHandler = new AdBillingHandler(this, mAdHandler);

        mSearchHandler = new SearchHandler(mCurrentSchool, this);

        Log.v("Hegemony.CampusMapA", "Handlers initialized");

        // The handlers' onCreate steps run on a fresh start, with a null bundle, and on a normal
        // restore, where they get the saved bundle. They are skipped only when the bundle holds
        // true under the override key.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(getString(R.string.override_key), false))
        {
            Log.v("Hegemony.CampusMapA", "Non-override call");

            mSecurityHandler.onCreate(savedInstanceState);

            mAdHandler.onCreate(savedInstanceState);

            mBillingHandler.onCreate(savedInstanceState);

            // The School gets the target school key string along with the bundle.
            mCurrentSchool.onCreate(savedInstanceState, getString(R.string.target_school_key));
        }
    }

    /**
     * Runs after google play billing results returned.
     * Result should indicate whether a user succeeded or failed removing ads from the app
     * Runs after child has exited
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //if the user successfully removed ads
        if (requestCode == getResources().getInteger(R.integer.billing_remove_ads_request_code) && resultCode == RESULT_OK)
        {
            // Ads are hidden only when the billing request code comes back with RESULT_OK; a
            // cancelled or failed purchase leaves the ad state unchanged.
            mAdHandler.displayAds(false);
        }

        //if the user updated a building
        if (requestCode == getResources().getInteger(R.integer.building_config_request_code) && resultCode == RESULT_OK)
        {
            //if an updated map was passed
            if (data.hasExtra(getResources().getString(R.string.building_select_updated_map)))
            {
                //then get the map from the result intent and reset the preview objects
                mCurrentSchool.bufferedDatabaseUpdate
                        ((MapDatabase)data.getParcelableExtra
                                (
                                        getResources().getString(R.string.building_select_updated_map)
                                ));
            }

            //if a building was edited/added
            if (data.hasExtra(getResources().getString(R.string.building_config_add_key)) &&
                    data.hasExtra(getResources().getString(R.string.building_config_key)))
            {
                //add the building to the list of buildings to add, based on its added status
                mCurrentSchool.bufferedBuildingUpdate
                        ((MapBuilding)data.getParcelableExtra
                                        (
                                                getResources().getString(R.string.building_config_key)
                                        ),
                                data.getBooleanExtra
                                        (
                                                getResources().getString(R.string.building_config_add_key), false
                                        ));
            }
        }
    }

    /**
     * Resumes the school map when the user has returned to the window
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("Hegemony.CampusMapA", "onResume()");
        // The School is resumed and paused alongside the activity, after the framework call in
        // each case.
        mCurrentSchool.onResume();
    }

    /**
     * Pauses the school map when the user leaves the window
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("Hegemony.CampusMapA", "onPause()");
        mCurrentSchool.onPause();
    }

    /**
     * Store map information between screen rotations
     *
     * @param savedState the information between screen rotations
     */
    @Override
    protected void onSaveInstanceState(Bundle savedState)
    {
        // Security, ad and School state all go into the one bundle that onCreate receives on
        // recreation and passes back to the handlers.
        super.onSaveInstanceState(savedState);
        //store the security information
        mSecurityHandler.onSaveInstanceState(savedState);
        mAdHandler.onSaveInstanceState(savedState);
        mCurrentSchool.onSaveInstanceState(savedState);
    }

    /**
     * Destroy the window and close all associated child windows
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.i("Hegemony.CampusMapA", "onDestroy()");
        //destroy all generated objects
        mAdHandler.onDestroy();
        mBillingHandler.onDestroy();
        mSecurityHandler.onDestroy();
    }

    /**
     * Sets up the action bar with all necessary elements
     *
     * @param menu A potential menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //get the menu
        this.getMenuInflater().inflate(R.menu.campus_action_bar, menu);

        //get the search view
        mSearchView = (SearchView)menu.findItem(R.id.map_search_input).getActionView();

        //set basic search settings
        mSearchView.setSearchableInfo
                (
                        ((SearchManager)getSystemService(SEARCH_SERVICE)).getSearchableInfo(getComponentName())
                );


        // Keeping the search field expanded shows the input box at once, instead of an icon the
        // user must tap first.
        mSearchView.setIconifiedByDefault(false);

        // Converts 290 density-independent pixels to physical pixels; on a screen with density 2.0
        // that is 580 px, truncated by the int cast.
        mSearchView.setMaxWidth
                (
                        (int) (290 * getResources().getDisplayMetrics().density)
                );

        // One SearchHandler serves both suggestion taps and submitted queries, and it reports back
        // through onSearchComplete.
        mSearchView.setOnSuggestionListener(mSearchHandler);

        mSearchView.setOnQueryTextListener(mSearchHandler);

        mSearchView.setSuggestionsAdapter(mSearchHandler.createSuggestionsAdapter(this));

        Log.i("Hegemony.CampusMapA", "Action Bar Instantiated");

        return true;
    }

    /**
     * Called when the user selects an item from the menu
     *
     * @param item The item that the user selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning true marks the item as handled; unknown ids return false so the framework can
        // pass the item on.
        switch (item.getItemId())
        {
            // The search item shows an action view, so user input goes to the SearchView itself;
            // reaching this case only logs an error.
            case R.id.map_search_input:
                //should never be reached
                Log.e("CampusMapA", "Map search term input menu item selected");
                break;
            case R.id.menu_clear_button:
                //called when the user wants to clear the map
                Log.i("Hegemony.CampusMapA", "Clear map menu item selected");

                mCurrentSchool.clearMap();

                break;
            case R.id.menu_ads:
                Log.i("Hegemony.CampusMapA", "Remove ads menu item selected");
                mBillingHandler.removeAds();
                break;
            case R.id.menu_manage_buildings:
                //called when the user wants to manage their buildings
                Log.i("Hegemony.CampusMapA", "Manage buildings menu item selected");

                onManageBuildings();
                break;
            case R.id.menu_feedback:
                Log.i("Hegemony.CampusMapA", "Feedback menu item selected");
                // Passing null is acceptable because onProvideFeedback never reads its View
                // argument, whose signature matches the form used for layout click handlers.
                onProvideFeedback(null);
                break;
            //the default case, indicates an invalid menu item
            default:
                Log.e("Hegemony.CampusMapA", "Unknown menu item selected");
                return false;
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Each back press calls removeLast while the map reports being populated; back finishes
        // the activity only once the map is empty.
        if (mCurrentSchool.isMapPopulated())
        {
            //if there are items on the map, allow the user to remove them
            mCurrentSchool.removeLast();
        }
        else
        {
            //otherwise, close the application regularly
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 0 is the location request. Only a grant of the first requested permission
        // is passed on; a denial, or an empty result from an interrupted request, does nothing.
        switch (requestCode)
        {
            //location permission request
            case CampusMap.LOCATION_REQUEST_CODE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    mCurrentSchool.locationPermissionsGranted();
                }
            }
        }
    }

    public void onProvideFeedback(View view)
    {
        try
        {
            // The market URI opens the store app directly. If no installed app handles it,
            // startActivity throws ActivityNotFoundException and the web address is used instead.
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it. On
        // Lollipop and later, MULTIPLE_TASK together with NEW_DOCUMENT opens it as its own task;
        // older releases use CLEAR_WHEN_TASK_RESET instead.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        }
        else
        {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Begins the process of getting a user update an existing building
     */
    public void onManageBuildings()
    {
        //retrieve the current campus map
        MapDatabase buildings = mCurrentSchool.getBuildings();

        //display the building select activity
        startActivityForResult
                (
                        new Intent(this, BuildingSelectActivity.class)
                                .putExtra(getResources().getString(R.string.ad_handler_key), mAdHandler.displayAds())
                                .putExtra(getResources().getString(R.string.building_select_key), buildings)
                                .putExtra(getResources().getString(R.string.building_select_school_name_key), mCurrentSchool.getName())
                                .putExtra(getResources().getString(R.string.building_select_school_address_key), mCurrentSchool.getAddress())
                                .putExtra(getResources().getString(R.string.building_config_add_key), false)
                                .putExtra(getResources().getString(R.string.building_select_school_version_key), mCurrentSchool.getId()),
                        getResources().getInteger(R.integer.building_config_request_code)
                );
    }

    /**
     * Get the result of a search, and refresh the search fields
     */
    @Override
    public void onSearchComplete(boolean success, String query)
    {
        //if a failed search has showed
        if (!success)
        {
            //and the query is exists, yet contains no results, then show a more specific popup
            if (query != null && !query.equals(""))
            {
                // A failed non-empty query gets a message that names the query, placed between two
                // string resources.
                Log.i("Hegemony.CampusMapA", "No result found dialog created");

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.search_result))
                        .setMessage
                                (
                                        getResources().getString(R.string.no_results_found) +
                                                query +
                                                getResources().getString(R.string.no_results_found_2)
                                )
                        .setNeutralButton(getResources().getString(android.R.string.ok), null)
                        .show();
            }
            //otherwise, display a null or empty search message
            else
            {
                // A null or empty query gets a generic message that doesn't name it.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.search_result))
                        .setMessage(getResources().getString(R.string.no_results_found_3))
                        .setNeutralButton(getResources().getString(android.R.string.ok), null)
                        .show();
            }
        }
        // The search field is cleared and unfocused after every search, failed or not, but only
        // once the menu has created it.
        if (mSearchView != null)
        {
            //clear the previous search input
            mSearchView.setQuery("", false);

            mSearchView.clearFocus();
        }
    }
}
