/*
 * Runs a websocket round-trip delay test against the remote server named in a measurement's config
 * and fills the measurement with samples and metrics. init prepares a measurement; start sets its
 * date, requires a remote server, then collects the configured number of samples strictly one
 * after another. Each sample opens a fresh websocket, retrying after a random pause while the
 * server answers with close code 1013, sends the configured number of numbered sequences over it
 * one at a time, then closes it. A proxy listener per connection lets the connect stage and each
 * sequence stage install their own handlers in turn. Errors are turned into abort's result rather
 * than an error signal.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.content.Context;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.exceptions.SocketClosedPrematurelyException;
import be.soldara.bipt.qos3.android_plugin.exceptions.TooManyConcurrentTestsException;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayConnection;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementConfig;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementSample;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementSequence;
import be.soldara.bipt.qos3.android_plugin.test.TestClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class DelayTestHelper extends TestHelper<DelayMeasurement> {

    /**
     * Supplies the token placed in each websocket URL.
     */
    private TestClient testClient;
    /**
     * One OkHttp client is shared by every connection this helper opens.
     */
    private OkHttpClient websocketClient;

    public DelayTestHelper(Context context) {
        this.testClient = new TestClient(context);
        this.websocketClient = new OkHttpClient();
    }

    /**
     * Only prepares the measurement; nothing is sent until start is called with it.
     */
    public DelayMeasurement init(Measurement.ModeEnum mode, AccessNetwork accessNetwork, Location location, ClientInformation clientInformation, DelayMeasurementConfig config) {
        DelayMeasurement measurement = new DelayMeasurement();

        // Setting measurement data
        measurement.setMode(mode);
        measurement.setAccessNetwork(accessNetwork);
        measurement.setLocation(location);
        measurement.setClientInformation(clientInformation);

        // Setting data
        measurement.getData().setConfig(config);

        return measurement;
    }

    /**
     * The lambdas ignore their inputs and act on the captured measurement. Because map runs once
     * per collected sample, the same measurement is emitted after each sample with computeMetrics
     * called again; with a samples count of zero the stream completes without emitting.
     */
    public Observable<DelayMeasurement> start(DelayMeasurement measurement) {
        return setDate(measurement)
                .flatMap((setDateMeasurement) -> {
                    // A missing remote server aborts with a NETWORK_ERROR reason before any
                    // connection is tried.
                    if (measurement.getData().getConfig().getRemote() != null)
                        return Observable.just(measurement);
                    else
                        return Observable.error(new AbortedException("errors.nomeasurementserver", Aborted.ReasonEnum.NETWORK_ERROR));
                })
                .flatMap(this::collectSamples)
                .map((samplesMeasurement) -> {
                    measurement.getData().computeMetrics();
                    return measurement;
                })
                .onErrorReturn((Throwable e) -> abort(e, measurement));
    }

    /**
     * Chains samples with concatWith, so sample i+1 starts connecting only after sample i
     * completes; e.g. a count of 3 yields samples 0, 1, 2 in that order.
     */
    private Observable<DelayMeasurementSample> collectSamples(DelayMeasurement measurement) {
        int samplesCount = measurement.getData().getConfig().getSamplesCount();

        if (samplesCount > 0) {
            Observable<DelayMeasurementSample> samples = null;
            for (int i = 0; i < samplesCount; i++) {
                if (samples != null) samples = samples.concatWith(collectSample(measurement, i));
                else samples = collectSample(measurement, i);
            }

            // Each sample is appended to the measurement's list as it passes, before start's map
            // sees it.
            return samples.doOnNext((sample) -> measurement.getData().getSamples().add(sample));
        } else {
            return Observable.empty();
        }
    }

    /**
     * The connection and its sequences travel as a two-element List<Object>, index 0 the
     * DelayConnection and index 1 the sequence list, which is why the casts below are unchecked.
     */
    @SuppressWarnings("unchecked")
    private Observable<DelayMeasurementSample> collectSample(DelayMeasurement measurement, int sampleNumber) {
        return connect(measurement, sampleNumber)
                .retryWhen((observable) ->
                        observable.flatMap((Throwable error) -> {
                            // Busy server: the measurement is flagged and the whole connect chain,
                            // token request included, is resubscribed after 0 to 5 whole seconds
                            // (Math.random() * 5, rounded); this repeats with no limit while the
                            // server stays busy.
                            if (error instanceof TooManyConcurrentTestsException) {
                                measurement.setServerHadTooManyTests(true);
                                return Observable.just("").delay(Math.round(Math.random() * 5), TimeUnit.SECONDS);
                            } else {
                                // Any other connect error becomes an AbortedException with a
                                // TECHNICAL_ERROR reason, which ends the retrying.
                                return Observable.error(new AbortedException("errors.orchestrator.joinqueue", Aborted.ReasonEnum.TECHNICAL_ERROR));
                            }
                        })
                )
                .flatMap((DelayConnection delayConnection) -> {
                    // Sequences are sent only when the connection still holds a socket. connect
                    // also emits after a timeout or a non-1013 close with the socket cleared, and
                    // such a sample gets an empty sequence list.
                    if (delayConnection.getWebsocket() != null) {
                        return Observable.<Object>concat(Observable.just(delayConnection), collectSequences(measurement, delayConnection)).toList().toObservable();
                    } else {
                        return Observable.<Object>concat(Observable.just(delayConnection), Observable.just(new ArrayList<DelayMeasurementSequence>())).toList().toObservable();
                    }
                })
                .map((result) -> {
                    DelayConnection connection = (DelayConnection) result.get(0);
                    List<DelayMeasurementSequence> sequences = (List<DelayMeasurementSequence>) result.get(1);

                    DelayMeasurementSample sample = new DelayMeasurementSample(sampleNumber);
                    sample.setConnect(connection.getConnect());
                    sample.setSequences(sequences);

                    // The socket is closed as soon as the sample is built, before the next
                    // sample's connect is subscribed.
                    disconnect(connection);

                    return sample;
                });
    }

    /**
     * Opens a websocket and emits the connection once the server either accepts an existing
     * measurement id or sends back a new one, recording connect start and stop times around the
     * handshake.
     */
    private Observable<DelayConnection> connect(DelayMeasurement measurement, int sampleNumber) {
        return testClient.getStringToken().flatMap((token) -> Observable.create((ObservableEmitter<DelayConnection> emitter) -> {
            String url = measurement.getData().getConfig().getRemote().getAddress().replaceAll("^http", "ws")
                    + "/tests/delay?Authorization="+token
                    + (measurement.getId() != null ? "&measurementId=" + measurement.getId() : "")
                    + "&sampleNumber="+sampleNumber;

            DelayConnection delayConnection = new DelayConnection();

            Timer timer = new Timer();

            // Cleanup for every outcome: stops the timeout timer and calls removeListener on the
            // proxy when one has been registered.
            TearDown tearDown = () -> {
                timer.cancel();
                DelayConnection.ProxyWebSocketListener proxy = delayConnection.getProxyListener();
                if (proxy != null) proxy.removeListener();
            };

            OnError onError = (Throwable exception) -> {
                // Error occurred: the socket, open or still connecting, is released
                tearDown.execute();
                // cancel drops the socket immediately, without a close handshake.
                if (delayConnection.getWebsocket() != null) delayConnection.getWebsocket().cancel();
                delayConnection.setWebsocket(null);
                if (!emitter.isDisposed()) {
                    int reason;
                    if (exception instanceof SocketClosedPrematurelyException)
                        reason = ((SocketClosedPrematurelyException) exception).getCode();
                    else if (exception instanceof ProtocolException && exception.getMessage().equals("Code 1013 is reserved and may not be used."))
                        // Special case; OkHttp notices that we are trying to close the connection with code 1013 and thus throws a ProtocolException
                        // We catch the exception to throw a different, more useful exception.
                        reason = 1013;
                    else
                        reason = 0;

                    // Only close code 1013 is an error, which collectSample's retry turns into a
                    // delayed reconnect; every other close, failure or timeout completes normally
                    // with the socket already cleared.
                    if (reason == 1013) {
                        Log.e("DelayTestHelper", "Server is too busy for DelayTest");
                        emitter.onError(new TooManyConcurrentTestsException());
                    } else {
                        // Another reason, we assume the server has received the proper amount of data, for example the amount of
                        // sequences, and we disconnected intentionally
                        emitter.onNext(delayConnection);
                        emitter.onComplete();
                    }
                }
            };

            // Success path: emits the connection with its socket still open so the sequences can
            // use it.
            Finish finish = () -> {
                tearDown.execute();
                if (!emitter.isDisposed()) {
                    emitter.onNext(delayConnection);
                    emitter.onComplete();
                }
            };

            WebSocketListener listener = new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    // Register timestamp; the socket may open before newWebSocket has returned it
                    delayConnection.getConnect().setStop(new Date().getTime());
                    delayConnection.setWebsocket(webSocket);

                    // Connected with existing measurement
                    if (measurement.getId() != null) finish.execute();
                }

                // The first text message is taken as the new measurement id; later samples put it
                // in their URLs and then finish in onOpen instead.
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    // New measurement created
                    measurement.setId(text);
                    finish.execute();
                }

                // A server-side close before finishing passes its close code on, so onError can
                // check it for 1013.
                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    // Disconnected prematurely
                    onError.execute(new SocketClosedPrematurelyException(code));
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // Failed to connect
                    onError.execute(t);
                }
            };

            // The configured timeout is handed to Timer, which reads it as milliseconds; on expiry
            // onError gets null, which counts as a normal completion with no socket.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timeout occurred
                    onError.execute(null);
                }
            }, measurement.getData().getConfig().getTimeout());

            // Connecting
            Request request = new Request.Builder().url(url).build();
            DelayConnection.ProxyWebSocketListener proxyListener = new DelayConnection.ProxyWebSocketListener(listener);

            // Register information for later, before the socket's events can come
            delayConnection.setProxyListener(proxyListener);
            delayConnection.getConnect().setStart(new Date().getTime());
            // newWebSocket returns before the handshake completes, so the socket is stored here as
            // well as in onOpen.
            WebSocket ws = websocketClient.newWebSocket(request, proxyListener);
            delayConnection.setWebsocket(ws);
        }));
    }

    /**
     * Close code 1000 is a normal closure; clearing the field leaves the connection with no
     * socket.
     */
    private void disconnect(DelayConnection connection) {
        WebSocket ws = connection.getWebsocket();
        if (ws != null) {
            ws.close(1000, "Finished");
        }

        connection.setWebsocket(null);
    }

    /**
     * Runs the sequences one at a time on the shared socket and gathers them into a single list; a
     * count of zero or less yields an empty list, so the sample still gets its two elements.
     */
    private Observable<List<DelayMeasurementSequence>> collectSequences(DelayMeasurement measurement, DelayConnection delayConnection) {
        int sequencesCount = measurement.getData().getConfig().getSequencesCount();

        if (sequencesCount > 0) {
            Observable<DelayMeasurementSequence> sequences = null;
            for (int i = 0; i < sequencesCount; i++) {
                if (sequences != null) sequences = sequences.concatWith(collectSequence(measurement, delayConnection, i));
                else sequences = collectSequence(measurement, delayConnection, i);
            }

            return sequences.toList().toObservable();
        } else {
            return Observable.just(new ArrayList<>());
        }
    }

    /**
     * Sends the sequence number as text and times the round trip until the next text message,
     * which is taken as the reply whatever its content; e.g. sequence 12 sends "12", a request
     * payload length of 2.
     */
    private Observable<DelayMeasurementSequence> collectSequence(DelayMeasurement measurement, DelayConnection delayConnection, int sequenceNumber) {
        return Observable.create((ObservableEmitter<DelayMeasurementSequence> emitter) -> {
        WebSocket ws = delayConnection.getWebsocket();

        // Creating sequence object
        DelayMeasurementSequence sequence = new DelayMeasurementSequence(sequenceNumber);
        String payload = Integer.toString(sequenceNumber);
        sequence.getRequest().setPayloadLength(payload.length());

        // Each sequence has its own timer, armed below with the configured timeout and cancelled
        // by tearDown on every outcome.
        Timer timer = new Timer();

        // Cleanup function
        TearDown tearDown = () -> {
            timer.cancel();
            delayConnection.getProxyListener().removeListener();
        };

        // Failure function
        OnError onError = (Throwable exception) -> {
            // Error occurred
            tearDown.execute();
            // On close, failure or timeout the sequence is still emitted, with a null response, so
            // one lost reply does not stop the remaining sequences.
            sequence.setResponse(null);

            if (!emitter.isDisposed()) {
                try {
                    emitter.onNext(sequence);
                    emitter.onComplete();
                } catch (NullPointerException e) {
                    // Ignoring a NullPointerException raised while emitting
                    Log.e("DelayTestHelper", e.getMessage());
                }
            }
        };

        // Installs this sequence's handlers in the proxy via replaceListener before anything is
        // sent.
        delayConnection.getProxyListener().replaceListener(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                tearDown.execute();
                sequence.getResponse().setStop(new Date().getTime());
                sequence.getResponse().setPayloadLength(text.length());

                if (!emitter.isDisposed()) {
                    emitter.onNext(sequence);
                    emitter.onComplete();
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Disconnected prematurely
                onError.execute(null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Failed to connect
                Log.d("DelayTestHelper", "Sequence failure");
                onError.execute(t);
            }
        });

        // Failure if timed out
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timeout occurred
                onError.execute(null);
            }
        }, measurement.getData().getConfig().getTimeout());

        // Send request
        sequence.getRequest().setStart(new Date().getTime());
        // Timing starts just before sending, so the round trip covers the send, the server's reply
        // and its delivery to onMessage.
        ws.send(payload);
        });
    }

    /**
     * Functional interfaces for the cleanup, error and success steps that listeners, timers and
     * emitters share.
     */
    private interface TearDown {
        void execute();
    }

    private interface OnError {
        void execute(Throwable exception);
    }

    private interface Finish {
        void execute();
    }
}
