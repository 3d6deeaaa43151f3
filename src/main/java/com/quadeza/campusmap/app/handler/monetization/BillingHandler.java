/*
 * Binds to the Play Store's in-app billing service and hands the connected interface to subclasses
 * through onConnect. onCreate starts the bind, and the connection callback stores the service
 * before calling onConnect. A disconnect clears the field. onDestroy unbinds only while the field
 * is non-null.
 */
package com.quadeza.campusmap.app.handler.monetization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

public abstract class BillingHandler {
    protected IInAppBillingService mBillingService;
    protected Activity mActivity;
    protected ServiceConnection mBillingServiceConnection;

    public BillingHandler(Activity callingActivity) {
        mActivity = callingActivity;
    }

    /**
     * A service given here is usable right away, but onConnect still runs only after onCreate
     * binds.
     */
    public BillingHandler(Activity callingActivity, IInAppBillingService service) {
        this(callingActivity);
        mBillingService = service;
    }

    public void setBillingService(IInAppBillingService service) {
        mBillingService = service;
    }

    public void onCreate(Bundle savedInstanceState) {
        Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit; bindService on Android 5.0 and later
        // rejects implicit service intents.
        billingServiceIntent.setPackage("com.android.vending");

        // Initialize calling object's billing service
        mBillingServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBillingService = IInAppBillingService.Stub.asInterface(service);
                Log.i("Acme.BillingHandler", "In App Billing Service connected");
                setBillingService(mBillingService);
                // Runs on the main thread, where ServiceConnection callbacks are delivered, and
                // only after mBillingService is set.
                onConnect();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field makes the billing calls in subclasses fail until the service
                // reconnects.
                mBillingService = null;
            }
        };

        mActivity.bindService(billingServiceIntent, mBillingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onConnect();

    public void onDestroy() {
        if (mBillingService != null) {
            mActivity.unbindService(mBillingServiceConnection);
        }
    }
}
