/*
 * Owns the banner AdView and a one-way flag for showing ads. The flag starts true and is only ever
 * set to false, so once ads are removed, displayAds(true) takes the removal path too. The flag is
 * saved in the instance state and reapplied on recreation. An optional AdCallback is told which
 * way each call went.
 */
package com.quadeza.campusmap.app.handler.monetization;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quadeza.campusmap.R;

public class AdHandler {
    private boolean mDisplayAds;
    private AdView mAdView;
    private Activity mActivity;
    private AdCallback mCallback;

    public AdHandler(Activity activity, AdCallback callback) {
        mActivity = activity;
        mCallback = callback;
        mDisplayAds = true;
    }


    public void onCreate(Bundle savedInstanceState) {
        Log.v("Acme.AdHandler", "onCreate()");

        // Needs the activity's content view already set, or the view is null and later calls fail.
        mAdView = (AdView) mActivity.findViewById(R.id.ad_view);

        // A saved value is acted on either way, so a saved false keeps the ads removed.
        if (savedInstanceState != null && savedInstanceState.containsKey(mActivity.getResources().getString(R.string.ad_handler_key))) {
            displayAds(savedInstanceState.getBoolean(mActivity.getString(R.string.ad_handler_key)));
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(mActivity.getString(R.string.ad_handler_key), mDisplayAds);
    }

    public void onDestroy() {
        // Requires onCreate to have run first, since mAdView is only assigned there.
        mAdView.destroy();
    }

    public boolean displayAds() {
        return mDisplayAds;
    }

    public void displayAds(boolean value) {
        // Loads only when both the request and the stored flag are true; any other case destroys
        // the view and clears the flag.
        if (value && mDisplayAds) {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);

            // Notify Logs and Callback
            Log.i("Acme.AdHandler", "Primary ad instantiated");
            // The callback is optional; null skips notification.
            if (mCallback != null) {
                mCallback.displayAds();
            }
        }
        else {
            // Destroy Ads
            mAdView.destroy();
            mDisplayAds = false;

            // Notify Logs and Callback
            Log.i("Acme.AdHandler", "Primary ad removed");
            if (mCallback != null) {
                mCallback.noDisplayAds();
            }
        }
    }

    public interface AdCallback {
        void displayAds();
        void noDisplayAds();
    }
}
