/*
 * Stand-in for Firebase crash reporting, which can't be reached here: messages go to Android's log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    public static void logcat(int level, String tag, String message) {
        Log.println(level, tag, message);
    }
}
