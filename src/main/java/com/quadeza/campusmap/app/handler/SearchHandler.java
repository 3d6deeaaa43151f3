package com.quadeza.campusmap.app.handler;

import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.quadeza.campusmap.app.map.MapBuilding;
import com.quadeza.campusmap.app.school.School;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the map screen's searches: a submitted query is looked up on the School's map, and the text
 * typed so far is offered as building suggestions. Each search ends in onSearchComplete.
 */
public class SearchHandler implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    private School mSchool;
    private SearchCallback mCallback;
    private Context mContext;
    private CursorAdapter mSuggestionsAdapter;
    private List<MapBuilding> mSuggestions = new ArrayList<>();

    public SearchHandler(School school, SearchCallback callback) {
        mSchool = school;
        mCallback = callback;
    }

    /**
     * The adapter that shows the suggestions, one row per building display name.
     */
    public CursorAdapter createSuggestionsAdapter(Context context) {
        mContext = context;
        mSuggestionsAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0);
        return mSuggestionsAdapter;
    }

    /**
     * An empty query finds nothing and is reported as a failed search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean found = !TextUtils.isEmpty(query) && mSchool.findOnMap(query);
        mCallback.onSearchComplete(found, query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mSuggestions = mSchool.getSearchSuggestions(newText);

        if (mSuggestionsAdapter != null) {
            MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
            for (int i = 0; i < mSuggestions.size(); i++) {
                cursor.addRow(new Object[]{i, mSuggestions.get(i).getDisplay(mContext).primaryDisplay});
            }
            mSuggestionsAdapter.changeCursor(cursor);
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * Puts the tapped building on the map.
     */
    @Override
    public boolean onSuggestionClick(int position) {
        MapBuilding building = mSuggestions.get(position);
        mSchool.addToMap(building);
        mCallback.onSearchComplete(true, building.getName());
        return true;
    }

    public interface SearchCallback {
        void onSearchComplete(boolean success, String query);
    }
}
