/*
 * Adapts a list of MapBuilding objects to a list view, inflating one row per building from layout
 * and text view ids the caller supplies and filling the row with that building's display text. An
 * empty list is shown as a single placeholder row that carries a "no buildings" message, so
 * getCount, getItem and getView all branch on the list size. updateBuildingList swaps the backing
 * list and tells the view to redraw.
 */
package com.quadeza.campusmap.ux;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

import java.util.List;

/**
 * BuildingSelectAdapter.java
 *
 * Lists buildings for selection
 */

public class BuildingSelectAdapter extends BaseAdapter implements ListAdapter
{
    private Context mContext;
    private List<MapBuilding> mBuildings;

    //the layout id for the building view that the adapter will inflate
    private int mBuildingViewId;
    //the layout id for the primary view to be a part of the building view
    private int mPrimaryId;
    //the layout id for the secondary view to be a part of the building view
    private int mSecondaryId;

    /**
     * Default constructor
     */
    public BuildingSelectAdapter(Context context, int buildingView, int primaryId, int secondaryId, List<MapBuilding> buildings)
    {
        mContext = context;
        mBuildingViewId = buildingView;
        mPrimaryId = primaryId;
        mSecondaryId = secondaryId;
        mBuildings = buildings;
    }

    @Override
    public int getCount()
    {
        // An empty list still reports one row so the placeholder message has a row to appear in;
        // zero buildings gives a count of 1, and three buildings gives 3.
        return mBuildings.size() == 0? 1 : mBuildings.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Position 0 of an empty list yields the message string rather than a MapBuilding, so
        // callers must check the type before casting.
        return mBuildings.size() == 0? mContext.getResources().getString(R.string.building_select_no_buildings) : mBuildings.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Gets the view to be displayed for a certain building
     *
     * @param position the position of the building to get
     * @param convertView gotten and specified by android
     * @param parent gotten and specified by android
     */
    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent)
    {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent here.
        View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(mBuildingViewId, parent, false);

        view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.background_light));

        //update displayed values
        if (mBuildings.size() == 0)
        {
            ((TextView)view.findViewById(mPrimaryId)).setText
                    (mContext.getResources().getString(R.string.building_select_no_buildings));
        }
        else
        {
            MapBuilding building = mBuildings.get(position);

            MapBuilding.MapDisplay display = building.getDisplay(mContext);

            ((TextView)view.findViewById(mPrimaryId)).setText(display.primaryDisplay);
            ((TextView)view.findViewById(mSecondaryId)).setText(display.secondaryDisplay);
        }
        return view;
    }

    public void updateBuildingList(List<MapBuilding> buildings)
    {
        mBuildings = buildings;

        notifyDataSetChanged();
    }

    /**
     * Unlike getItem, this reads the list directly with no placeholder case, so it must not be
     * called while the list is empty, because List.get throws for position 0.
     */
    public MapBuilding getBuilding(int location)
    {
        return mBuildings.get(location);
    }

}
