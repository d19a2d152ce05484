// Stand-in for Google Play services' FusedLocationProviderClient (Play services is not on the
// host): the last location is the newest last known location of Android's LocationManager
// providers, or null when none has one; the task fails when Android refuses to read it. The caller
// checks the location permission first.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
        return new Task<>(last, null);
    }
}
