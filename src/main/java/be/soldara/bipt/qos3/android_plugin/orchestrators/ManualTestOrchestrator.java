/*
 * Builds a manual test that holds signal, delay, web page download and speed measurements.
 * initTest combines the access network, location and client information into a new test and sets
 * up each measurement with a default config, passing the user's rating to the speed setup. It then
 * copies the remote into the test and into the delay, web page and speed configs when the remote
 * can be fetched. Unlike the background variant, a failed location lookup falls back to the user's
 * location input, and no takeLast limits how many tests are emitted.
 */
package be.soldara.bipt.qos3.android_plugin.orchestrators;

import android.content.Context;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Remote;
import be.soldara.bipt.qos3.android_plugin.models.UserInput;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementConfig;
import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurementConfig;
import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurementConfig;
import be.soldara.bipt.qos3.android_plugin.test.ManualTest;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ManualTestOrchestrator extends CommonTestOrchestrator {

    // region Special methods

    public ManualTestOrchestrator(Context context) {
        super(context);
    }

    // endregion

    // region Methods

    public Observable<ManualTest> initTest(
            UserInput.RatingEnum rating, Location.UserInputEnum userLocation
    ) {
        Observable<Remote> remoteObservable = client.getRemote();

        Observable<AccessNetwork> accessNetworkObservable = getAccessNetwork();
        // A failed location lookup does not fail the test, because a Location built from
        // userLocation is used instead.
        Observable<Location> locationObservable = getLocation(userLocation)
                .onErrorReturnItem(new Location(userLocation));
        Observable<ClientInformation> clientInformationObservable = getClientInformation();

        ObjectMapper mapper = new ObjectMapper();
        // values follow the order of the array below: access network, location, client
        // information.
        Function<Object[], ManualTest> toTest = values -> {
            AccessNetwork accessNetwork = (AccessNetwork) values[0];
            Location location = (Location) values[1];
            ClientInformation clientInformation = (ClientInformation) values[2];
            ManualTest test = new ManualTest(
                    null, accessNetwork, location, clientInformation
            );

            test.initSignalMeasurement(context);
            test.initDelayMeasurement(context, new DelayMeasurementConfig());
            test.initWebPageDownloadMeasurement(
                    context, new WebPageDownloadMeasurementConfig()
            );
            // The rating is passed only to the speed measurement setup.
            test.initSpeedMeasurement(
                    context, new SpeedMeasurementConfig(), rating
            );

            return test;
        };
        // Once all three sources have emitted, each later emission from any of them builds a new
        // test and subscribes to the remote observable again.
        return Observable.combineLatest(
                new Observable[] {
                        accessNetworkObservable.doOnNext(data ->
                                Log.d(
                                        "ManualTestOrchestrator",
                                        "AccessNetwork "+mapper.writeValueAsString(data)
                                )
                        ),
                        locationObservable.doOnNext(data ->
                                Log.d(
                                        "ManualTestOrchestrator",
                                        "Location "+mapper.writeValueAsString(data)
                                )
                        ),
                        clientInformationObservable.doOnNext(data ->
                                Log.d(
                                        "ManualTestOrchestrator",
                                        "ClientInformation "+mapper.writeValueAsString(data)
                                )
                        ),
                },
                toTest
        ).flatMap(obj -> {
            ManualTest test = (ManualTest) obj;
            // Each emitted test gets the same remote on itself and on its delay, web page download
            // and speed configs. If the remote lookup fails, the test is still emitted, without a
            // remote.
            return remoteObservable
                    .map(remote -> {
                        test.setRemote(remote);
                        test.getResult().getDelay().getData().getConfig().setRemote(remote);
                        test.getResult().getWebPageDownload().getData().getConfig().setRemote(remote);
                        test.getResult().getSpeed().getData().getConfig().setRemote(remote);
                        return test;
                    })
                    .onErrorReturnItem(test);
        });
    }

    // endregion

}
