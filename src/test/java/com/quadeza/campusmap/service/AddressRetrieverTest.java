/*
 * Runs AddressRetriever directly through AddressRun, with the geocoder answers set in AddressRun's
 * static fields. Each reply is recorded as "code id lines", with the lines joined by " | ". The
 * tests cover name, location, several-name and locality lookups and each failure text. The static
 * answers outlive a test, so each test sets the ones it reads and clears offline again.
 */
package com.quadeza.campusmap.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressRun.AnsweringGeocoder.class)
public class AddressRetrieverTest {
    /**
     * Holds the replies to one request, in the order they came.
     */
    private final List<String> mReplies = new ArrayList<>();
    private final LatLng mLibrary = new LatLng(41.5541, -87.9030);

    private List<String> ask(Intent request) {
        mReplies.clear();
        // A ResultReceiver with no Handler runs onReceiveResult on the sending thread, so the
        // replies are recorded by the time handle returns.
        AddressRun.handle(request.putExtra(AddressRetriever.RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mReplies.add(resultCode + " " + resultData.getInt(AddressRetriever.SEARCH_KEY) + " "
                        + String.join(" | ", resultData.getStringArrayList(AddressRetriever.RESULT_DATA_KEY)));
            }
        }));
        return mReplies;
    }

    private static Intent request(int id) {
        // SEARCH_KEY carries the id that each reply echoes.
        return new Intent(RuntimeEnvironment.getApplication(), AddressRetriever.class).putExtra(AddressRetriever.SEARCH_KEY, id);
    }

    /**
     * Parts passed as null are left unset, to test the text for a partial address.
     */
    private static List<Address> address(String number, String street, String town, String state, String country) {
        Address address = new Address(Locale.US);
        address.setSubThoroughfare(number);
        address.setThoroughfare(street);
        address.setLocality(town);
        address.setAdminArea(state);
        address.setCountryName(country);
        return Collections.singletonList(address);
    }

    @Test
    public void answersByNameLocationSeveralNamesAndLocality() {
        AddressRun.byName.put("Alder Library", address("12", "Elm Street", "Maple Hill", "IL", "United States"));
        AddressRun.byName.put("Dogwood Hall", address(null, "Oak Road", null, "IL", "United States"));
        AddressRun.byLocation = address("12", "Elm Street", "Maple Hill", "IL", "United States");

        // Code 0 with the text "number street, town state". The country is left out of a street
        // address.
        assertEquals(Arrays.asList("0 3 12 Elm Street, Maple Hill IL"),
                ask(request(3).putExtra(AddressRetriever.NAME_DATA_EXTRA, "Alder Library")));
        assertEquals(Arrays.asList("0 4 12 Elm Street, Maple Hill IL"),
                ask(request(4).putExtra(AddressRetriever.LOCATION_DATA_EXTRA, mLibrary)));
        // Several names give one reply with one line per name, in the order given. Dogwood Hall
        // has no number or town, so it reads "Oak Road, IL".
        assertEquals(Arrays.asList("0 5 Oak Road, IL | 12 Elm Street, Maple Hill IL"), ask(request(5).putStringArrayListExtra(AddressRetriever.MULTI_SEARCH_EXTRA,
                new ArrayList<>(Arrays.asList("Dogwood Hall", "Alder Library")))));
        // LOCALITY_EXTRA adds a second reply with the town, state and country.
        assertEquals(Arrays.asList("0 6 12 Elm Street, Maple Hill IL", "0 6 Maple Hill IL United States"),
                ask(request(6).putExtra(AddressRetriever.LOCATION_DATA_EXTRA, mLibrary).putExtra(AddressRetriever.LOCALITY_EXTRA, true)));
    }

    @Test
    public void failureTextsWhenNothingIsFound() {
        AddressRun.byName.put("Dogwood Hall", address(null, null, null, null, "United States"));
        AddressRun.byLocation = new ArrayList<>();

        // A name the geocoder doesn't know gives code 1 and "Address not found".
        assertEquals(Arrays.asList("1 3 Address not found"), ask(request(3).putExtra(AddressRetriever.NAME_DATA_EXTRA, "Zeppelin Field")));
        // An address with only a country gives "No street address".
        assertEquals(Arrays.asList("1 4 No street address"), ask(request(4).putExtra(AddressRetriever.NAME_DATA_EXTRA, "Dogwood Hall")));
        assertEquals(Arrays.asList("1 5 Address not found | No street address"), ask(request(5).putStringArrayListExtra(
                AddressRetriever.MULTI_SEARCH_EXTRA, new ArrayList<>(Arrays.asList("Zeppelin Field", "Dogwood Hall")))));
        // Without SEARCH_KEY the id comes back as -1. An empty location answer fails both the
        // street reply and the locality reply.
        assertEquals(Arrays.asList("1 -1 Address not found", "1 -1 Address not found"), ask(new Intent()
                .putExtra(AddressRetriever.LOCATION_DATA_EXTRA, mLibrary).putExtra(AddressRetriever.LOCALITY_EXTRA, true)));
        AddressRun.byLocation = address(null, null, null, null, "United States");
        // The second reply is the locality one, and a country-only address gives it "No street
        // address".
        assertEquals("1 -1 No street address", ask(new Intent()
                .putExtra(AddressRetriever.LOCATION_DATA_EXTRA, mLibrary).putExtra(AddressRetriever.LOCALITY_EXTRA, true)).get(1));

        // A geocoder IOException is reported like an empty answer: code 1 and "Address not found".
        AddressRun.offline = true;
        assertEquals(Arrays.asList("1 7 Address not found"), ask(request(7).putExtra(AddressRetriever.LOCATION_DATA_EXTRA, mLibrary)));
        AddressRun.offline = false;
    }
}
