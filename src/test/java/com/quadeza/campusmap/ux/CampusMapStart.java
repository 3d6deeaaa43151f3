/*
 * Starts the app through AppRun and reads the map the activity holds. It prints the school, its
 * building count, the camera target and zoom, and the title and snippet of every marker. Then it
 * draws the window's decor view into an ARGB bitmap and saves it as a PNG.
 */
package com.quadeza.campusmap.ux;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command and left out of the plain test run: starts
 * the app as the launcher does, prints the map screen and writes its picture to
 * target/campus-map.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampusMapStart {
    @Test
    public void start() throws Exception {
        CampusMapActivity activity = AppRun.start().get();
        GoogleMap map = AppRun.map(activity);

        System.out.println("Screen:    " + activity.getTitle());
        System.out.println("School:    " + activity.mCurrentSchool.getName() + ", " + activity.mCurrentSchool.getAddress());
        System.out.println("Buildings: " + activity.mCurrentSchool.getBuildings().getBuildings().size());
        System.out.println("Camera:    " + map.getCameraPosition().target.latitude + ", "
                + map.getCameraPosition().target.longitude + " at zoom " + map.getCameraPosition().zoom);
        System.out.println("Markers:   " + map.markers.size());
        for (Marker marker : map.markers) {
            System.out.println("  " + marker.options.title + " / " + marker.options.snippet);
        }

        // The decor view is drawn at the size the started activity's layout gave it; a width or
        // height of zero would make createBitmap throw, and only the native graphics mode set
        // above draws real pixels.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream creates no folders, so target must already exist or this throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/campus-map.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:   target/campus-map.png");
    }
}
