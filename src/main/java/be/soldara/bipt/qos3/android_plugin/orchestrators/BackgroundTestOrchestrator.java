/*
 * Builds and runs a background test that holds a signal measurement and a delay measurement.
 * initTest waits for the access network, location and client information, builds the test from the
 * last values they combine to, then attaches the remote if one can be fetched. start must then be
 * given that test. It runs the signal test in the background alongside the delay test and emits no
 * sooner than five seconds after it is called.
 */
package be.soldara.bipt.qos3.android_plugin.orchestrators;

import android.content.Context;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Remote;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementConfig;
import be.soldara.bipt.qos3.android_plugin.test.BackgroundTest;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class BackgroundTestOrchestrator extends CommonTestOrchestrator {

    // region Constants

    private final static String TAG = "BackgroundTestOrchstrtr";

    /**
     * Lower bound, in milliseconds, on how long start takes to emit; a timer combined with the
     * delay test enforces it.
     */
    private final static long MINIMAL_DURATION = 5000L;

    // endregion

    // region Special methods

    public BackgroundTestOrchestrator(Context context) {
        super(context);
    }

    // endregion

    // region Methods

    public Observable<BackgroundTest> initTest() {
        Observable<Remote> remoteObservable = client.getRemote();
        Observable<AccessNetwork> accessNetworkObservable = getAccessNetwork();
        Observable<Location> locationObservable = getLocation();
        Observable<ClientInformation> clientInformationObservable = getClientInformation();

        Log.d(TAG, "Initializing test");
        ObjectMapper mapper = new ObjectMapper();
        // values arrive in the order of the array passed to combineLatest below: access network,
        // location, client information.
        Function<Object[], BackgroundTest> toTest = values -> {
            AccessNetwork accessNetwork = (AccessNetwork) values[0];
            Location location = (Location) values[1];
            ClientInformation clientInformation = (ClientInformation) values[2];
            BackgroundTest test = new BackgroundTest(
                    null, accessNetwork, location, clientInformation
            );
            test.initSignalMeasurement(context);
            test.initDelayMeasurement(context, new DelayMeasurementConfig());
            return test;
        };
        // combineLatest calls toTest only once all three sources have emitted, and again on each
        // later emission. takeLast(1) keeps only the test built last, so nothing is passed on
        // until every source completes. An error from any source, such as an aborted access
        // network, fails initTest.
        return Observable.combineLatest(
                new Observable[] {
                        accessNetworkObservable.doOnNext(data ->
                                Log.d(TAG, "AccessNetwork " + mapper.writeValueAsString(data))),
                        locationObservable.doOnNext(data ->
                                Log.d(TAG, "Location " + mapper.writeValueAsString(data))),
                        clientInformationObservable.doOnNext(data ->
                                Log.d(TAG, "ClientInformation " + mapper.writeValueAsString(data)))
                },
                toTest
        )
        .takeLast(1)
        .flatMap(obj -> {
            BackgroundTest test = (BackgroundTest) obj;
            // A failed remote lookup does not fail initialization, because onErrorReturnItem emits
            // the test with no remote set on it or on its delay config.
            return remoteObservable
                    .map(remote -> {
                        test.setRemote(remote);
                        test.getResult().getDelay().getData().getConfig().setRemote(remote);
                        return test;
                    })
                    .onErrorReturnItem(test);
        });
    }

    public Observable<BackgroundTest> start(BackgroundTest test) {
        // The subscription is stored on the test so that the doFinally below can dispose it, and
        // errors from the signal test are only logged.
        test.setSignalSubscription(startSignalTest(test)
                .subscribe(
                        o -> {},
                        e -> Log.e(TAG, "start", e)
                ));
        Observable<DelayMeasurement> delayTest = startDelayTest(test);
        Observable<Long> dontStopBefore = Observable.timer(MINIMAL_DURATION, TimeUnit.MILLISECONDS);
        // Emits the test once both the delay test and the timer have produced a value, and take(1)
        // then completes. For example, a delay test that finishes at 2 s still waits until the
        // timer fires at 5 s.
        return Observable.<Object, BackgroundTest>combineLatest(
                        new Observable[] { delayTest, dontStopBefore },
                        values -> test
                )
                .take(1)
                .doFinally(() -> test.getSignalSubscription().dispose());
    }

    // endregion

}
