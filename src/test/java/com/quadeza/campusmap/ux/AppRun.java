package com.quadeza.campusmap.ux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.android.vending.billing.UnpaidBillingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.quadeza.campusmap.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android does: SplashActivity, then the screen it opens, with the store's
 * billing binder registered for the billing bind, as the store would on a phone.
 */
public final class AppRun {
    public static ActivityController<CampusMapActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new UnpaidBillingService(app));
        // Background work runs in place, so a run waits only for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<CampusMapActivity> controller =
                Robolectric.buildActivity(CampusMapActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The intent as another screen gets it: Android parcels intents between screens. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_frame)).map;
    }
}
