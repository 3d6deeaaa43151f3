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

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

/**
 * Starts the app as Android does: SplashActivity, then the screen it opens, with the store's
 * billing binder registered for the billing bind, as the store would on a phone.
 */
public final class AppRun {
    private static final String DATA_FILE = "firebase.database.file";

    /** The map screen as SplashActivity opens it, not created yet. */
    public static ActivityController<CampusMapActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new UnpaidBillingService(app));
        // Background work runs in place, so a run waits only for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(CampusMapActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    public static ActivityController<CampusMapActivity> start() {
        ActivityController<CampusMapActivity> controller = launch().setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action with the database stand-in reading the given document instead of the sample. */
    public static <T> T withData(String json, Supplier<T> action) {
        String sample = System.getProperty(DATA_FILE);
        try {
            File data = File.createTempFile("campus", ".json");
            data.deleteOnExit();
            Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
            System.setProperty(DATA_FILE, data.getPath());
            return action.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            System.setProperty(DATA_FILE, sample);
        }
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

    /** Hands a child screen's result back to the map screen as Android does, and resumes it. */
    public static void returnToMap(ActivityController<CampusMapActivity> map, Activity child) {
        map.pause();
        shadowOf(map.get()).receiveResult(shadowOf(map.get()).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), parcelled(shadowOf(child).getResultIntent()));
        map.resume();
    }

    public static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_frame)).map;
    }
}
