package be.soldara.bipt.qos3.android_plugin.storage;

import android.content.Context;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurement;
import be.soldara.bipt.qos3.android_plugin.test.TestClient;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends result stored locally to a collector
 */
public class ResultSender {
    private Context context;
    private TestClient testClient;
    private ResultStorage storage;

    /**
     * Create a new ResultSender
     *
     * @param context Context to maintain
     */
    public ResultSender(Context context) {
        this.context = context;
        // The sender owns its own storage, which onDestroy closes.
        this.storage = new ResultStorage(context);
        this.testClient = new TestClient(context);
    }

    /**
     * Send an single result to the collector
     *
     * @param result Result to send
     * @return An observable emitting each result once it is stored
     */
    public Observable<Result> send(Result result) {
        // Starts empty and appends only the measurements present. concatWith sends them one after
        // another: signal, delay, web page, then speed.
        Observable<Measurement> obs = Observable.empty();
        if (result.getSignal() != null) {
            // A failed send stops the later measurements and keeps the result unsent, so that a
            // later send tries it again.
            obs = obs.concatWith(sendMeasurement(result.getSignal()));
        }
        if (result.getDelay() != null) {
            obs = obs.concatWith(sendMeasurement(result.getDelay()));
        }
        if (result.getWebPageDownload() != null) {
            obs = obs.concatWith(sendMeasurement(result.getWebPageDownload()));
        }
        if (result.getSpeed() != null) {
            obs = obs.concatWith(sendMeasurement(result.getSpeed()));
        }
        // Waits for the last measurement before marking the result. When the result holds no
        // measurement at all, lastOrError fails and the result stays unsent.
        return obs.lastOrError().toObservable().flatMap(x -> storage.markAsSent(result));
    }

    /**
     * Send a measurement to the collector
     *
     * @param measurement Measurement to send
     * @return An observable indicating the status of the transmission. It error out, the result was
     * not sent or received at the collector.
     */
    private <T extends Measurement> Observable<T> sendMeasurement(T measurement) {
        ObjectMapper mapper = new ObjectMapper();
        String collector = testClient.getCollector();
        String type = getTypeStringForMeasurement(measurement);

        String json = null;
        try {
            json = mapper.writeValueAsString(measurement);
        } catch (JsonProcessingException err) {
            Log.e("ResultSender", "JSON Error");
            Log.e("ResultSender", err.getMessage());
        }

        // Emits the original measurement, not the response, once the collector request succeeds.
        return testClient.authenticatedRequest(collector + "/collect/" + type, json)
                .map(response -> measurement);
    }

    /**
     * Send all unsent results to the collector, one after the other
     *
     * @return An observable emitting each result once it is marked as sent
     */
    public Observable<Result> sendAll() {
        // Results are sent strictly in sequence. An empty list completes without emitting. A result
        // that fails to be sent or marked does not stop the remaining sends; its error is reported
        // once they are done.
        return storage.getAllUnsent().flatMap(results -> {
            List<Observable<Result>> sends = new ArrayList<>();
            for (Result r : results) {
                sends.add(send(r));
            }
            return Observable.concatDelayError(sends);

        });
    }

    /**
     * Maps each measurement subclass to the collector path segment that follows /collect/.
     */
    private static String getTypeStringForMeasurement(Measurement measurement) {
        return measurement instanceof SignalMeasurement ? "signal" : (measurement instanceof DelayMeasurement ? "delay" : (measurement instanceof WebPageDownloadMeasurement ? "webpage" : (measurement instanceof SpeedMeasurement ? "speed" : "")));
    }

    /**
     * Cleanup after the sender is no longer used.
     * This will close the connection with the database.
     */
    public void onDestroy() {
        storage.onDestroy();
    }
}
