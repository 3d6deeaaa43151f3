/*
 * Reads a fully qualified class name from a string resource, starts that activity by reflection
 * and finishes itself, so the first real screen is chosen in resources.
 */
package com.quadeza.campusmap.ux;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.quadeza.campusmap.R;

/**
 * SplashActivity.java
 * <p>
 * Starts the configured opening activity and then closes itself.
 */

public class SplashActivity extends Activity
{
    /**
     * Setup the activity
     *
     * @param savedInstanceState the instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            Log.v("Hegemony.SplashActivity", "Instantiating class: " + this.getString(R.string.opening_class));

            startActivity(new Intent(this, Class.forName(this.getString(R.string.opening_class))));
        }
        catch (ClassNotFoundException e)
        {
            // If the named class can't be found, the error goes to Firebase crash logging and the
            // splash closes without opening any screen.
            FirebaseCrash.logcat(Log.ERROR, "Hegemony.SplashActivity", "SplashActivity: Error instantiating primary class: " + e.getMessage());
            finish();
        }

        finish();
    }
}
