// Stand-in for Google Play services' LocationServices (Play services is not on the host): hands out
// the fused location client that answers from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
