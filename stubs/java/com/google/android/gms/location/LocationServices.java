/*
 * Stand-in for Google Play services' fused location client, which needs the Play services app
 * that no machine here has: it answers getLastLocation() from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
