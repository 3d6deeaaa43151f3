/*
 * Turns a place name, a list of place names or a latitude/longitude pair from an incoming Intent
 * into address text with Android's Geocoder, and sends that text back through the ResultReceiver
 * carried in the same Intent. onHandleIntent reads the receiver into mReceiver and runs one lookup
 * for each request extra present. It hands each lookup's Address list to handleResults, which
 * formats each Address, or handleLocalityResults, which formats the first, and they call
 * deliverResultToReceiver. Every reply is a Bundle holding the text list under RESULT_DATA_KEY and
 * the caller's SEARCH_KEY id, with SUCCESS_RESULT or FAILURE_RESULT as the result code. Each extra
 * is checked on its own, so one Intent can produce several replies.
 */
package com.quadeza.campusmap.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;
import com.quadeza.campusmap.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IntentService that handles geocoding and reverse geocoding requests (converting latitude/longitude coordinates
 * to human readable addresses and vice versa), and accepts incoming latitude/longitude or address/place name
 * requests and outputs to a receiver.
 */
public class AddressRetriever extends IntentService {

    /**
     * Result code sent when formatting produced address text from the Address fields.
     */
    public static final int SUCCESS_RESULT = 0;

    /**
     * Result code sent when the geocoder returned nothing, or when the Address lacked the fields
     * the formatter needs.
     */
    public static final int FAILURE_RESULT = 1;

    /**
     * Prefix shared by all the Intent and Bundle keys below; callers must build their keys from
     * these constants so both sides match.
     */
    public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String NAME_DATA_EXTRA = PACKAGE_NAME + ".NAME_DATA_EXTRA";

    public static final String MULTI_SEARCH_EXTRA = PACKAGE_NAME + ".MULTI_SEARCH_EXTRA";

    public static final String LOCALITY_EXTRA = PACKAGE_NAME + ".LOCALITY_EXTRA";

    /**
     * Key for a caller-chosen request id. It is read from the Intent, defaulting to -1 when
     * absent, and echoed unchanged in every reply so the caller can tell replies apart.
     */
    public static final String SEARCH_KEY = "searchId";

    private static final String NAME = AddressRetriever.class.getName();

    /**
     * Each lookup asks the geocoder for at most one Address.
     */
    private static final int MAX_RESULTS = 1;

    /**
     * Receiver taken from the current Intent and used by deliverResultToReceiver, so it must be
     * set before any handle method runs; handling a new Intent replaces it.
     */
    private ResultReceiver mReceiver;

    /**
     * Creates the service using the class name as the worker thread name.
     */
    public AddressRetriever() {
        this(NAME);
    }

    /**
     * Creates the service with the given worker thread name.
     */
    public AddressRetriever(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("Hegemony.Address", "Address retriever intent received.");
        // Created for each Intent with the device's default locale, so the returned address parts
        // follow that locale.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> returnResult;

        // Read before any lookup, because every branch below replies through it.
        mReceiver = intent.getParcelableExtra(RECEIVER);

        // Lookups run in a fixed order: name, location, multi-search, then locality. An exception
        // in one branch skips all later branches for this Intent.
        try {

            // If a building/location name is passed in...
            if (intent.hasExtra(NAME_DATA_EXTRA)) {
                returnResult = geocoder.getFromLocationName(
                        intent.getStringExtra(NAME_DATA_EXTRA), MAX_RESULTS);

                // When no SEARCH_KEY was sent, the reply carries -1 as its id.
                handleResults(returnResult, intent.getIntExtra(SEARCH_KEY, -1));
            }

            // If a latitude/longitude is passed in...
            if (intent.hasExtra(LOCATION_DATA_EXTRA)) {
                LatLng location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
                returnResult = geocoder.getFromLocation(
                        location.latitude, location.longitude, MAX_RESULTS);

                handleResults(returnResult, intent.getIntExtra(SEARCH_KEY, -1));

            }

            // If multiple building/location names are passed in...
            if (intent.hasExtra(MULTI_SEARCH_EXTRA)) {
                // Each name is looked up separately and only its first match is kept, or null when
                // there is none, so the list and the reply's texts line up with the input names.
                List<String> multiSearch = intent.getStringArrayListExtra(MULTI_SEARCH_EXTRA);
                returnResult = new ArrayList<>();
                for (String name : multiSearch) {
                    List<Address> found = geocoder.getFromLocationName(name, MAX_RESULTS);
                    returnResult.add(found == null || found.isEmpty() ? null : found.get(0));
                }

                handleResults(returnResult, intent.getIntExtra(SEARCH_KEY, -1));
            }

            // If a locality (city + administrative area + country) request is passed in...
            if (intent.hasExtra(LOCALITY_EXTRA)) {
                // The locality request has no coordinates of its own and reuses the
                // LOCATION_DATA_EXTRA point, so an Intent with both extras gets a street reply and
                // then a locality reply for the same point.
                LatLng location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
                returnResult = geocoder.getFromLocation(
                        location.latitude, location.longitude, MAX_RESULTS);

                handleLocalityResults(returnResult, intent.getIntExtra(SEARCH_KEY, -1));
            }

        } catch (IOException e) {
            // On a geocoder I/O failure or rejected coordinates, the failure is logged and the
            // receiver gets the failure text.
            FirebaseCrash.logcat(Log.ERROR, "Hegemony.Address",
                    "AddressRetriever: Network error, unable to retrieve location: " + e.getMessage());
            handleResults(null, intent.getIntExtra(SEARCH_KEY, -1));
        } catch (IllegalArgumentException e) {
            FirebaseCrash.logcat(Log.ERROR, "Hegemony.Address",
                    "AddressRetriever: Invalid longitude or latitude input: " + e.getMessage());
            handleResults(null, intent.getIntExtra(SEARCH_KEY, -1));
        }

    }

    /**
     * Formats each Address as street text, one text per Address. Example: sub-thoroughfare "12",
     * thoroughfare "Main St", locality "Springfield" and admin area "IL" give "12 Main St,
     * Springfield IL"; with no locality the result is "12 Main St, IL". Without a thoroughfare the
     * default building text, and for a null Address the failure text, stands in its place and the
     * reply is sent with FAILURE_RESULT; a null or empty list sends the failure text.
     */
    public void handleResults(List<Address> returnResult, int inputValue) {

        ArrayList<String> returnList = new ArrayList<>();

        int resultCode;

        if (returnResult == null || returnResult.size() == 0 ) {
            returnList.add(getApplicationContext().getResources()
                            .getString(R.string.address_handler_failure_result));
            resultCode = FAILURE_RESULT;
        }
        else {
            resultCode = SUCCESS_RESULT;
            for (Address address : returnResult) {
                // Build "number street, locality admin area" from the address parts,
                // falling back to a default text when no street is known.
                if (address == null) {
                    returnList.add(getApplicationContext().getResources()
                            .getString(R.string.address_handler_failure_result));
                    resultCode = FAILURE_RESULT;
                }
                else if (address.getThoroughfare() != null) {
                    StringBuilder returnVal = new StringBuilder();
                    if (address.getSubThoroughfare() != null)
                        returnVal.append(address.getSubThoroughfare()).append(" ");
                    returnVal.append(address.getThoroughfare());
                    if(address.getLocality() != null || address.getAdminArea() != null) {
                        returnVal.append(", ");
                        if (address.getLocality() != null)
                            returnVal.append(address.getLocality()).append(" ");
                        if (address.getAdminArea() != null)
                            returnVal.append(address.getAdminArea());
                    }
                    returnList.add(String.valueOf(returnVal));
                }
                else {
                    returnList.add(getApplicationContext()
                            .getResources().getString(R.string.building_address_default));
                    resultCode = FAILURE_RESULT;
                }
            }
        }
        deliverResultToReceiver(resultCode, inputValue, returnList);
    }

    /**
     * Formats the first Address as locality, admin area and country, each present part separated
     * by a space, e.g. "Springfield IL Canada". If the country is missing, the text ends with a
     * trailing space. When locality and admin area are both null, the default building text is
     * sent with FAILURE_RESULT and the early return keeps it to a single reply.
     */
    public void handleLocalityResults(List<Address> returnResult, int inputValue) {

        ArrayList<String> returnList = new ArrayList<>();

        int resultCode;

        if (returnResult == null || returnResult.size() == 0 ) {
            returnList.add(getApplicationContext().getResources()
                    .getString(R.string.address_handler_failure_result));
            resultCode = FAILURE_RESULT;
        }
        else {
            Address address = returnResult.get(0);

            StringBuilder returnVal = new StringBuilder();

            if(address.getLocality() == null && address.getAdminArea() == null) {
                returnList.add(getApplicationContext()
                        .getResources().getString(R.string.building_address_default));
                resultCode = FAILURE_RESULT;
                deliverResultToReceiver(resultCode, inputValue, returnList);
                return;
            }

            if (address.getLocality() != null)
                returnVal.append(address.getLocality()).append(" ");
            if (address.getAdminArea() != null)
                returnVal.append(address.getAdminArea()).append(" ");
            if (address.getCountryName() != null)
                returnVal.append(address.getCountryName());

            returnList.add(String.valueOf(returnVal));
            resultCode = SUCCESS_RESULT;
        }
        deliverResultToReceiver(resultCode, inputValue, returnList);
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResultToReceiver(int resultCode, int inputValue, ArrayList<String> message) {
        // The Bundle holds the text list under RESULT_DATA_KEY and the echoed request id under
        // SEARCH_KEY; the result code travels separately in send.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(RESULT_DATA_KEY, message);
        bundle.putInt(SEARCH_KEY, inputValue);
        mReceiver.send(resultCode, bundle);
    }
}
