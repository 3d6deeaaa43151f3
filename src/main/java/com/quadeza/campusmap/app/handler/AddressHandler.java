/*
 * Looks up street addresses for an activity by starting the AddressRetriever service with a
 * ResultReceiver and the caller's search id. Each reply is wrapped in a Runnable and queued, and
 * the queue is drained only while mStarted is true. onStart sets that flag and onStop clears it,
 * so replies that come while the activity is stopped wait for the next onStart. searchByLocation
 * sends the receiver that onCreate builds, so onCreate has to run first.
 */
package com.quadeza.campusmap.app.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;
import com.quadeza.campusmap.service.AddressRetriever;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Looks up addresses through the AddressRetriever service for an activity. Replies come back on
 * the main thread; one that arrives while the activity is stopped waits for the next onStart.
 */
public class AddressHandler {
    private Activity mActivity;
    private AddressCallback mCallback;
    private ResultReceiver mReceiver;
    private boolean mStarted;
    /**
     * Replies wait here first in, first out, so the callback sees them in the order they arrived.
     */
    private Queue<Runnable> mWaitingResults = new LinkedList<>();

    public AddressHandler(Activity activity, AddressCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The main-looper Handler makes onReceiveResult run on the main thread, the same thread as
        // the lifecycle calls that change mStarted and drain this queue.
        mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                // The reply is captured in a Runnable so it can be delivered now or held until
                // onStart.
                mWaitingResults.add(new Runnable() {
                    @Override
                    public void run() {
                        // Any result code other than SUCCESS_RESULT is reported as a failed
                        // search.
                        mCallback.addressResult(resultCode == AddressRetriever.SUCCESS_RESULT,
                                resultData.getInt(AddressRetriever.SEARCH_KEY),
                                resultData.getStringArrayList(AddressRetriever.RESULT_DATA_KEY));
                    }
                });
                // When the activity is stopped, the reply stays queued for onStart.
                if (mStarted) {
                    deliverWaitingResults();
                }
            }
        };
    }

    public void onStart() {
        // Any replies that came while the activity was stopped are delivered here, oldest first.
        mStarted = true;
        deliverWaitingResults();
    }

    public void onStop() {
        mStarted = false;
    }

    /**
     * Asks for the street address at the location; the reply carries the given id.
     */
    public void searchByLocation(int id, LatLng location) {
        // The id goes out under SEARCH_KEY and comes back under that key in the reply, so the
        // callback can tell which request a reply answers.
        mActivity.startService(new Intent(mActivity, AddressRetriever.class)
                .putExtra(AddressRetriever.RECEIVER, mReceiver)
                .putExtra(AddressRetriever.LOCATION_DATA_EXTRA, location)
                .putExtra(AddressRetriever.SEARCH_KEY, id));
    }

    private void deliverWaitingResults() {
        // poll removes each entry before it runs, so no reply is delivered twice.
        while (!mWaitingResults.isEmpty()) {
            mWaitingResults.poll().run();
        }
    }

    public interface AddressCallback {
        void addressResult(boolean searchResult, int searchId, List<String> addressMessage);
    }
}
