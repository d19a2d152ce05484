/*
 * Turns the device's last known fused location into the plugin's Location model as a one-shot
 * Observable. getAndroidLocation checks fine location permission and asks the fused provider
 * client for its cached fix, emitting it once or failing with an AbortedException. getLocation
 * narrows the coordinates to floats, copies accuracy, bearing and speed, and tags the result with
 * the user input value, which is null for the no-argument variant. The provider client is created
 * once per helper from the given context.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.models.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class LocationHelper {

    private Context context;
    private FusedLocationProviderClient mFusedLocationClient;

    public LocationHelper(Context context) {
        this.context = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public Observable<Location> getLocation(Location.UserInputEnum userInput) {
        return this.getAndroidLocation()
                .flatMap((android.location.Location androidLocation) -> {
                    Location location = new Location();
                    // Narrowing from double to float leaves about seven significant digits, e.g.
                    // 50.8503396 becomes roughly 50.85034.
                    location.setLatitude((float) androidLocation.getLatitude());
                    location.setLongitude((float) androidLocation.getLongitude());
                    location.setAltitude((float) androidLocation.getAltitude());
                    location.setAccuracy(androidLocation.getAccuracy());
                    // Vertical accuracy exists only from API 26; on older versions the altitude
                    // accuracy is left unset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        location.setAltitudeAccuracy(androidLocation.getVerticalAccuracyMeters());
                    }
                    location.setHeading(androidLocation.getBearing());
                    location.setSpeed(androidLocation.getSpeed());

                    location.setUserInput(userInput);

                    return Observable.just(location);
                });
    }

    public Observable<Location> getLocation() {
        return this.getLocation(null);
    }

    /**
     * Requires fine location permission; without it the stream fails at once. Only the last cached
     * location is read and no new fix is requested, so when there is none, or the lookup fails, the
     * stream fails with "errors.location.none".
     */
    protected Observable<android.location.Location> getAndroidLocation() {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The permission check runs when this method is called, but the lookup only starts
            // when the returned stream is subscribed.
            return Observable.create((ObservableEmitter<android.location.Location> emitter) ->
                mFusedLocationClient.getLastLocation().addOnSuccessListener((android.location.Location location) -> {
                    if (location != null) {
                        // The disposed checks keep a late callback from signalling a stream its
                        // subscriber has already left.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(location);
                            emitter.onComplete();
                        }
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(new AbortedException("errors.location.none", Aborted.ReasonEnum.TECHNICAL_ERROR));
                    }
                }).addOnFailureListener((Exception e) -> {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new AbortedException("errors.location.none", Aborted.ReasonEnum.TECHNICAL_ERROR));
                    }
                }));
        } else {
            return Observable.error(new AbortedException("errors.permission.location", Aborted.ReasonEnum.TECHNICAL_ERROR));
        }
    }
}
