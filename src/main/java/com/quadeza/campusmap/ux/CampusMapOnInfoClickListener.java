/*
 * Turns a tap on a map marker's info window into a list dialog of building actions and carries out
 * the chosen one. The options are: edit the building in the detail screen, get directions in
 * Google Maps to the building or to its nearest parking, or remove the marker. The listener holds
 * no map data itself; every lookup goes through the data provider set with setDataProvider, which
 * must be in place before the user picks an option. Dialogs and activities are started from the
 * Activity given at construction, so edit results return to that activity's onActivityResult.
 */
package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quadeza.campusmap.R;
import com.quadeza.campusmap.app.map.MapBuilding;

/**
 * CampusMapOnInfoClickListener
 * <p>
 * Returns all the user options when they click the info marker for a building.
 * Data is provided by the data provider.
 */

public class CampusMapOnInfoClickListener implements GoogleMap.OnInfoWindowClickListener
{
    private CampusMapOnInfoClickDataProvider mDataProvider;
    /**
     * This is an Activity rather than a plain Context because the edit option needs
     * startActivityForResult.
     */
    private Activity mContext;

    /**
     * Constructor
     *
     * @param context the context that the click dialog should be rendered out of
     */
    public CampusMapOnInfoClickListener(Activity context)
    {
        mContext = context;
    }

    /**
     * Sets the data provider that the Info Click Listener will use
     *
     * @param dataProvider the object that provides the Info Click Listener with all CampusMap selections
     */
    public CampusMapOnInfoClickListener setDataProvider(CampusMapOnInfoClickDataProvider dataProvider)
    {
        // Returns this so construction and provider setup can be chained in one expression.
        mDataProvider = dataProvider;
        return this;
    }

    /**
     * Takes in a clicked campus map marker window and begins the select dialog for editing
     *
     * @param marker The marker whose info popup has been clicked on
     */
    @Override
    public void onInfoWindowClick(final Marker marker)
    {
        AlertDialog.Builder buildingDialog = new AlertDialog.Builder(mContext);

        buildingDialog.setTitle(mContext.getResources().getString(R.string.building_dialog_title));

        // The index passed to onClick is the position in the building_dialog_options string array,
        // so the order of that array must match the cases below: 0 edit, 1 directions to the
        // building, 2 directions to parking, 3 remove.
        buildingDialog.setAdapter
        (
                new ArrayAdapter<String>
                (
                        mContext, android.R.layout.simple_list_item_1,
                        mContext.getResources().getStringArray(R.array.building_dialog_options)
                ),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            //edit selected
                            case 0:
                                // Opens the detail screen with this marker's building and the add
                                // flag set to true. It uses the same request code as the building
                                // select screen, so onActivityResult handles the returned building
                                // in the same branch.
                                mContext.startActivityForResult
                                (new Intent(mContext, BuildingDetailActivity.class)
                                                .putExtra
                                                (
                                                        mContext.getResources().getString(R.string.ad_handler_key),
                                                        mDataProvider.getAdsStatus()
                                                )
                                                .putExtra
                                                (
                                                        mContext.getResources().getString(R.string.building_config_key),
                                                        mDataProvider.getBuilding(marker)
                                                )
                                                .putExtra
                                                        (
                                                                mContext.getResources().getString(R.string.building_config_add_key),
                                                                true
                                                        ),
                                        mContext.getResources().getInteger(R.integer.building_config_request_code)
                                );
                                break;
                            // The destination URI is the turn-by-turn prefix, then latitude and
                            // longitude joined by a comma, then the parameter prefix and a fixed
                            // w. For example, 40.1 and -88.2 give prefix + "40.1,-88.2" +
                            // parameter prefix + "w".
                            case 1:
                                //get the lat/long coordinates via the map marker
                                LatLng navigationLatLng = mDataProvider.getBuildingLocation(marker);
                                //generate a user-driving search for google maps with this building as the destination
                                Uri directionsUri = Uri.parse
                                (
                                        mContext.getResources().getString(R.string.google_map_turn_by_turn_intent_prefix) +
                                                navigationLatLng.latitude + "," +
                                                navigationLatLng.longitude +
                                                mContext.getResources().getString(R.string.google_map_parameter_prefix) + "w"
                                );
                                //search for google maps on the device that opens this uri
                                Intent directionsIntent = new Intent(Intent.ACTION_VIEW, directionsUri);
                                //specify google maps as the only app able to receive the intent
                                directionsIntent.setPackage(mContext.getResources().getString(R.string.google_maps_package_name));

                                mContext.startActivity(directionsIntent);
                                break;
                            case 2:
                                // The parking lookup starts from the building's location, which
                                // the provider also derives from the marker.
                                LatLng parkingLatLng = mDataProvider.getClosestParking(mDataProvider.getBuildingLocation(marker));
                                // With no parking location returned, a warning dialog is shown
                                // instead of navigation. The break leaves only the switch, so the
                                // option dialog is still dismissed below.
                                if (parkingLatLng == null)
                                {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(mContext.getResources().getString(R.string.parking_warning_title))
                                            .setMessage(mContext.getResources().getString(R.string.parking_warning_message))
                                            .setNeutralButton(mContext.getResources().getString(android.R.string.ok), null)
                                            .show();
                                    break;
                                }

                                //build the navigation uri for the parking location
                                Uri parkingUri = Uri.parse
                                        (
                                                mContext.getResources().getString(R.string.google_map_turn_by_turn_intent_prefix) +
                                                        parkingLatLng.latitude + "," +
                                                        parkingLatLng.longitude
                                        );
                                //search for google maps on the device that opens this uri
                                Intent parkingIntent = new Intent(Intent.ACTION_VIEW, parkingUri);
                                //specify google maps as the only app able to receive the intent
                                parkingIntent.setPackage(mContext.getResources().getString(R.string.google_maps_package_name));

                                // Unlike the building route, the parking URI has no extra
                                // parameter after the coordinates.
                                mContext.startActivity(parkingIntent);
                                break;
                            case 3:
                                // Both the provider's record of the marker and the marker on the
                                // map are removed, which keeps the two in step.
                                mDataProvider.removeMarker(marker);

                                marker.remove();
                                break;
                        }

                        // Runs after every option, including an index with no case, which just
                        // closes the dialog.
                        dialog.dismiss();
                    }
                }
        );
        buildingDialog.show();
    }

    /**
     * Every method is called from a dialog click, and so on the main thread. getBuildingLocation
     * feeds both the directions option and the parking lookup.
     */
    public interface CampusMapOnInfoClickDataProvider
    {
        /**
         * Gets the MapBuilding that the marker represents
         *
         * @param marker the marker that the click event is for
         */
        MapBuilding getBuilding(Marker marker);

        /**
         * Gets the latitute and longitude from a marker
         *
         * @param marker the marker to get the LatLng for
         */
        LatLng getBuildingLocation(Marker marker);

        /**
         * Returns the current ad handler status
         */
        boolean getAdsStatus();

        /**
         * Removes a marker from the list of markers that the provider knows about
         *
         * @param marker the marker to remove
         */
        void removeMarker(Marker marker);

        /**
         * Gets the nearest parking spot to this LatLng
         *
         * @param buildingLocation the building to get the nearest parking spot for
         *
         * @return the nearest parking location
         */
        LatLng getClosestParking(LatLng buildingLocation);
    }
}
