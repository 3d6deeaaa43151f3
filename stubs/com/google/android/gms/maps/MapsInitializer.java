/*
 * Stand-in for Google Maps' MapsInitializer. The map renderer can't run here, so there is nothing
 * to initialize.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {
    }
}
