/*
 * Provides the steps shared by the test orchestrators as RxJava observables. These steps gather
 * the location, access network and client information, poll a server queue until a test may start,
 * and run the signal and delay tests against a test's result. Each helper is created per call from
 * the stored context, while the client built in the constructor is reused for the remote, id and
 * queue requests. Subclasses combine these observables to build and run their tests.
 */
package be.soldara.bipt.qos3.android_plugin.orchestrators;

import android.content.Context;

import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.helpers.AccessNetworkHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.DelayTestHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.DeviceHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.LocationHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.SignalTestHelper;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.QueueData;
import be.soldara.bipt.qos3.android_plugin.models.Remote;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.signal.Signal;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalMeasurement;
import be.soldara.bipt.qos3.android_plugin.test.Test;
import be.soldara.bipt.qos3.android_plugin.test.TestClient;

import io.reactivex.Observable;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CommonTestOrchestrator {

    // region Constants

    private final static long QUEUE_RETRY_DELAY = 1000;

    // endregion

    // region Properties

    /**
     * Android context
     */
    protected Context context;

    /**
     * Client tied to the context
     */
    protected TestClient client;

    // endregion

    // region Special methods

    public CommonTestOrchestrator(Context context) {
        this.context = context;
        client = new TestClient(context);
    }

    // endregion

    // region Helpers

    protected Observable<Location> getLocation(Location.UserInputEnum userInput) {
        LocationHelper locationHelper = new LocationHelper(context);
        return locationHelper.getLocation(userInput);
    }

    protected Observable<Location> getLocation() {
        return getLocation(null);
    }

    protected Observable<AccessNetwork> getAccessNetwork() {
        AccessNetworkHelper accessNetworkHelper = new AccessNetworkHelper(context);
        Observable<AccessNetwork> accessNetworkObservable;
        // The access network is read right away, when this method is called, not on subscription.
        // An AbortedException becomes an error observable so that callers handle it in the stream.
        try {
            accessNetworkObservable = Observable.just(accessNetworkHelper.getAccessNetwork());
        } catch (AbortedException e) {
            accessNetworkObservable = Observable.error(e);
        }
        return accessNetworkObservable;
    }

    public Observable<ClientInformation> getClientInformation() {
        // Any failure to get the client id is replaced by an AbortedException marked as a
        // technical error, so subscribers see that one error type for id failures.
        return client.getId()
                .onErrorResumeNext((Throwable throwable) -> Observable.error(new AbortedException(
                        "errors.client.noid", Aborted.ReasonEnum.TECHNICAL_ERROR
                )))
                .map(id -> {
                    DeviceHelper deviceHelper = new DeviceHelper();
                    ClientInformation clientInformation = new ClientInformation();
                    clientInformation.setId(id);
                    clientInformation.setPlatform(deviceHelper.getPlatform());
                    clientInformation.setDevice(deviceHelper.getDevice());
                    return clientInformation;
                });
    }

    protected Observable<QueueData> queue(Remote remote) {
        // The current time is appended as the nocache value so that each poll uses a different
        // URL.
        String url = remote.getAddress() + "/queue?nocache=" + new Date().getTime();
        return client.authenticatedRequest(url)
                .flatMap(rawData -> {
                    JSONObject data = new JSONObject(rawData);
                    Observable<QueueData> stateData;
                    // Any status other than START means the client is still queued, and an
                    // InQueueException signals that to retryWhen.
                    if (!data.get("status").equals("START"))  {
                        stateData = Observable.error(new InQueueException());
                    } else {
                        QueueData queueData = new QueueData();
                        UUID testId = UUID.fromString((String) data.get("testId"));
                        queueData.setTestId(testId);
                        // testId and serverConfig.bandwidth are read as strings. bandwidth is
                        // parsed into a Long, so a missing key, a non-string value or non-numeric
                        // text throws inside flatMap and becomes an error.
                        Long bandwidth = Long.parseLong((String) ((JSONObject) data.get("serverConfig")).get("bandwidth"));
                        queueData.getServerConfig().setBandwidth(bandwidth);
                        stateData = Observable.just(queueData);
                    }
                    return stateData;
                })
                .retryWhen(errors -> errors.flatMap(error -> error instanceof InQueueException ? (
                        Observable.timer(QUEUE_RETRY_DELAY, TimeUnit.MILLISECONDS)
                ) : (
                        Observable.error(error)
                )));
    }

    public Observable<SignalMeasurement> startSignalTest(Test test) {
        SignalTestHelper signalTestHelper = new SignalTestHelper(context);
        // Whenever the signal test ends, whether it completes, fails or is disposed, the signal it
        // recorded is copied into the delay measurement's access network data. This way the delay
        // result carries the same signal reading.
        return signalTestHelper.start(test.getResult().getSignal())
                .doFinally(() -> {
                    Signal signal = test.getResult()
                            .getSignal()
                            .getAccessNetwork()
                            .getData()
                            .getSignal();
                    test.getResult()
                            .getDelay()
                            .getAccessNetwork()
                            .getData()
                            .setSignal(signal);
                });
    }

    public Observable<DelayMeasurement> startDelayTest(Test test) {
        // Runs on the delay measurement held in the test's result, so the result must already have
        // one set up.
        DelayTestHelper delayTestHelper = new DelayTestHelper(context);
        return delayTestHelper.start(test.getResult().getDelay());
    }

    // endregion

    // region DTO

    private class InQueueException extends Throwable {
    }

    // endregion

}
