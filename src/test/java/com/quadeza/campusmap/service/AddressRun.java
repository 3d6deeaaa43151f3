package com.quadeza.campusmap.service;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs AddressRetriever on a started intent, as Android runs an IntentService. Robolectric's own
 * Geocoder shadow keeps its answers on each Geocoder, which AddressRetriever makes for itself, and
 * doesn't answer name lookups on SDK 35; AnsweringGeocoder answers what the run set here.
 */
public final class AddressRun {
    public static List<Address> byLocation = new ArrayList<>();
    public static Map<String, List<Address>> byName = new HashMap<>();
    /** While set, every lookup fails as it does without a network. */
    public static boolean offline;

    public static void handle(Intent startedService) {
        Robolectric.buildIntentService(AddressRetriever.class, startedService).create().get().onHandleIntent(startedService);
    }

    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (offline) throw new IOException("offline");
            return byLocation;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            if (offline) throw new IOException("offline");
            return byName.containsKey(locationName) ? byName.get(locationName) : new ArrayList<Address>();
        }
    }
}
