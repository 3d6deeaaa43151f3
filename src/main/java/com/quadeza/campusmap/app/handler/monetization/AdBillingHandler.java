/*
 * Decides whether ads are shown from the user's in-app purchases, and starts the purchase that
 * removes them. Once the billing service connects, onConnect starts AsyncAdsVerifier. It queries
 * owned purchases off the main thread and accepts only entries whose RSA signature verifies
 * against the app's public key. It then passes the show-ads result to AdHandler on the main
 * thread. removeAds and the verifier both use mBillingService, so they need the connection made by
 * the base class's onCreate.
 */
package com.quadeza.campusmap.app.handler.monetization;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.crash.FirebaseCrash;
import com.quadeza.campusmap.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class AdBillingHandler extends BillingHandler {
    private AdHandler mAdHandler;

    public AdBillingHandler(Activity callingActivity, AdHandler adHandler) {
        super(callingActivity);
        mAdHandler = adHandler;
    }

    public AdBillingHandler(Activity callingActivity, IInAppBillingService service, AdHandler adHandler) {
        super(callingActivity, service);
        mAdHandler = adHandler;
    }

    public void removeAds() {
        try {
            // API version 3 with a null developer payload; throws a NullPointerException if the
            // service has not connected yet.
            Bundle buyIntentBundle = mBillingService.getBuyIntent(3, mActivity.getPackageName(), mActivity.getResources().getString(R.string.billing_remove_ads_key), mActivity.getResources().getString(R.string.billing_in_app_key), null);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(mActivity.getResources().getString(R.string.billing_buy_intent));
            // The purchase outcome returns to the activity's onActivityResult under this request
            // code; the zero arguments add no intent flags.
            mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    mActivity.getResources().getInteger(R.integer.billing_remove_ads_request_code),
                    new Intent(), 0, 0, 0);
        }
        catch (RemoteException ex) {
            FirebaseCrash.logcat(Log.ERROR, "Acme.BillingHandler", "Unable to verify billing support: " + ex.getMessage());
        }
        catch (IntentSender.SendIntentException ex) {
            FirebaseCrash.logcat(Log.ERROR, "Acme.BillingHandler", "Unable to send billing intent: " + ex.getMessage());
        }
    }

    @Override
    public void onConnect() {
        // AsyncTask moves the blocking binder calls off the main thread and delivers the result
        // back on it.
        new AsyncAdsVerifier().execute();
    }

    /**
     * Returns false for null data, an empty signature, or any key, Base64 or encoding error, so an
     * unverifiable purchase counts as not owned. The Base64 key is parsed as an X.509 RSA key and
     * checked with SHA1withRSA over the UTF-8 bytes of the data.
     */
    private boolean isSignedPurchase(String purchaseData, String signature) {
        if (purchaseData == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(mActivity.getResources().getString(R.string.public_license_key), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException ex) {
            FirebaseCrash.logcat(Log.ERROR, "Acme.BillingHandler", "Unable to verify purchase signature: " + ex.getMessage());
            return false;
        }
    }

    /**
     * The Boolean result is true when ads should be shown.
     */
    private class AsyncAdsVerifier extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Get a list of previous in app purchases
            try {
                // A non-zero code skips to the final return false, so unsupported billing hides
                // ads just as a RemoteException does.
                int response = mBillingService.isBillingSupported(3, mActivity.getPackageName(), mActivity.getResources().getString(R.string.billing_in_app_key));

                // A response code of 0 means OK
                if (response == 0) {
                    Bundle purchasedItemList = mBillingService.getPurchases(3, mActivity.getPackageName(), mActivity.getResources().getString(R.string.billing_in_app_key), null);

                    // A failed purchase query returns true instead, so ads stay on.
                    int purchasedItemListResponse = purchasedItemList.getInt("RESPONSE_CODE");

                    if (purchasedItemListResponse == 0) {
                        List<String> purchaseDataList = purchasedItemList.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        List<String> signatureList = purchasedItemList.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        boolean displayAds = true;

                        for (int i = 0; i < purchaseDataList.size(); i++) {
                            String purchaseData = purchaseDataList.get(i);
                            // Signatures pair with purchases by index; a missing one becomes null,
                            // which isSignedPurchase rejects.
                            String signature = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : null;

                            if (!isSignedPurchase(purchaseData, signature)) {
                                continue;
                            }

                            try {
                                // optString gives an empty string when productId is absent, so the
                                // equals call never sees null.
                                String item = new JSONObject(purchaseData).optString("productId");
                                if (item.equals(mActivity.getResources().getString(R.string.billing_remove_ads_key))) {
                                    displayAds = false;
                                    break;
                                }
                            }
                            catch (JSONException ex) {
                                // A malformed entry is logged and skipped; the remaining purchases
                                // are still checked.
                                FirebaseCrash.logcat(Log.ERROR, "Acme.BillingHandler", "Unable to read purchase data: " + ex.getMessage());
                            }
                        }

                        return displayAds;
                    }
                    else {
                        return true;
                    }
                }
            }
            catch (RemoteException ex) {
                FirebaseCrash.logcat(Log.ERROR, "Acme.BillingHandler", "Unable to verify billing support: " + ex.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean displayAds) {
            // Passing false removes the banner for good, since AdHandler never turns ads back on.
            mAdHandler.displayAds(displayAds);
        }
    }

}
