/*
 * Drives the search box of a freshly started map screen with submitted queries, a direct empty
 * submit and a tapped suggestion. It checks the markers, camera, cleared query and dialog texts
 * that follow.
 */
package com.quadeza.campusmap.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.quadeza.campusmap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private CampusMapActivity mActivity;
    private SearchView mSearchView;
    private GoogleMap mMap;

    @Before
    public void start() {
        mActivity = AppRun.start().get();
        mSearchView = mActivity.getWindow().getDecorView().findViewById(R.id.map_search_input);
        mMap = AppRun.map(mActivity);
    }

    @Test
    public void submittedNameIsMarkedAndFocused() {
        // Lowercase "dogwood" still finds Dogwood Hall, and the snippet is "Building " followed by
        // the number H7.
        mSearchView.setQuery("dogwood", true);

        assertEquals(1, mMap.markers.size());
        assertEquals("Dogwood Hall", mMap.markers.get(0).options.title);
        assertEquals("Building H7", mMap.markers.get(0).options.snippet);
        assertEquals(41.5519, mMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(mActivity.getResources().getInteger(R.integer.focus_zoom_level), mMap.getCameraPosition().zoom, 0);
        assertEquals("", mSearchView.getQuery().toString());
    }

    @Test
    public void buildingWithoutANameNeitherBlocksNorRepeats() {
        // Searching M3 twice adds one marker, not two, and does not stop the Dogwood search
        // between from adding its own.
        mSearchView.setQuery("M3", true);
        mSearchView.setQuery("Dogwood", true);
        mSearchView.setQuery("M3", true);

        assertEquals(2, mMap.markers.size());
    }

    @Test
    public void unmatchedQueryNamesItInADialog() {
        mSearchView.setQuery("Zeppelin", true);

        assertEquals(0, mMap.markers.size());
        assertEquals("No building matches \"Zeppelin\".", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", mSearchView.getQuery().toString());
    }

    @Test
    public void emptyQueryGivesTheGenericDialog() {
        // The handler is called directly because SearchView does not pass an empty or all-space
        // query to its listener.
        mActivity.mSearchHandler.onQueryTextSubmit("");

        assertEquals(0, mMap.markers.size());
        assertEquals(mActivity.getString(R.string.no_results_found_3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tappedSuggestionIsMarked() {
        // false fills the box without submitting; idling the main looper lets the suggestion
        // filter publish its two matches.
        mSearchView.setQuery("parking", false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, mSearchView.getSuggestionsAdapter().getCount());
        // The text field inside SearchView has the framework id search_src_text; its item listener
        // is what a tap on a suggestion calls.
        AutoCompleteTextView field = mSearchView.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        // Position 1 is the second suggestion, South Parking Garage, and picking it also opens its
        // info window.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);

        assertEquals(1, mMap.markers.size());
        assertEquals("South Parking Garage", mMap.markers.get(0).options.title);
        assertTrue(mMap.markers.get(0).infoWindowShown);
    }
}
