/*
 * Runs the signal and delay measurements end to end through the plugin and reads the progress they
 * stream back. The measurement helper asks for a token first and then for a manual test setup,
 * taking the named measurement out of its result to pass as the start argument. The signal test is
 * stopped by a second action, while the delay test ends by itself after its samples, or early when
 * the remote server is absent or silent.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.soldara.bipt.qos3.android_plugin.PluginTestBase;
import be.soldara.bipt.qos3.example.PluginHost;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;

public class SignalAndDelayTest extends PluginTestBase {

    private JSONObject measurement(String name) throws Exception {
        ok("getToken");
        return new JSONObject(ok("initManualTest", "GOOD", "OUTDOOR")).getJSONObject("result").getJSONObject(name);
    }

    @Test
    public void signalTestStreamsASampleEveryTwoSecondsUntilStopped() throws Exception {
        PluginHost.Call signal = host.call("startSignalTest", measurement("signal").toString());
        // next waits up to 5 s for each result in turn, enough for one two-second sample.
        PluginResult first = signal.next(5);
        assertTrue(first.getKeepCallback());
        JSONObject data = new JSONObject(PluginHost.message(first)).getJSONObject("accessNetwork").getJSONObject("data").getJSONObject("signal");
        JSONObject sample = data.getJSONArray("samples").getJSONObject(0);
        // Wi-Fi is connected: its RSSI is the dBm
        assertEquals(-61, sample.getInt("dbm"));
        assertEquals(-61, sample.getInt("rssiWifi"));
        assertEquals(144, sample.getInt("linkSpeed"));
        assertEquals(-61.0, data.getJSONObject("metrics").getJSONObject("dbm").getDouble("avg"), 1e-9);

        PluginResult second = signal.next(5);
        // Each result carries every sample so far, not only the newest.
        assertEquals(2, new JSONObject(PluginHost.message(second)).getJSONObject("accessNetwork").getJSONObject("data")
                .getJSONObject("signal").getJSONArray("samples").length());

        assertEquals("OK", ok("stopSignalTest"));
        int items = signal.results().size();
        // Longer than one sampling interval, so a sample still scheduled after the stop would show
        // up here.
        Thread.sleep(2500);
        assertEquals(items, signal.results().size());
    }

    @Test
    public void delayTestMeasuresTenSamplesAgainstTheRemote() throws Exception {
        PluginHost.Call delay = host.call("startDelayTest", measurement("delay").toString());
        assertTrue(delay.last(30) != null);
        List<PluginResult> results = delay.results();
        // Ten progress results, one per sample, then the final OK.
        assertEquals(11, results.size());
        assertEquals("OK", PluginHost.message(results.get(10)));
        for (int i = 0; i < 10; i++) {
            assertTrue(results.get(i).getKeepCallback());
            JSONObject item = new JSONObject(PluginHost.message(results.get(i)));
            assertEquals(i + 1, item.getJSONObject("data").getJSONArray("samples").length());
            // each sample has timed its connection and its sequence, however fast the socket opened
            JSONObject added = item.getJSONObject("data").getJSONArray("samples").getJSONObject(i);
            assertEquals(1, added.getJSONArray("sequences").length());
            assertTrue(added.getJSONObject("connect").getLong("stop") >= added.getJSONObject("connect").getLong("start"));
        }
        JSONObject last = new JSONObject(PluginHost.message(results.get(9)));
        // 36 hex digits and dashes, the layout of a UUID string.
        assertTrue(last.getString("id").matches("[0-9a-f-]{36}"));
        assertTrue(last.isNull("aborted"));
        JSONObject sample = last.getJSONObject("data").getJSONArray("samples").getJSONObject(9);
        // Sample numbers start at 0, so the tenth sample is number 9.
        assertEquals(9, sample.getInt("sampleNumber"));
        JSONObject sequence = sample.getJSONArray("sequences").getJSONObject(0);
        assertEquals(1, sequence.getJSONObject("request").getInt("payloadLength"));
        assertTrue(sequence.getJSONObject("response").getLong("stop") >= sequence.getJSONObject("request").getLong("start"));
        JSONObject metrics = last.getJSONObject("data").getJSONObject("metrics");
        JSONObject delays = metrics.getJSONObject("delay");
        assertTrue(delays.getDouble("min") <= delays.getDouble("avg") && delays.getDouble("avg") <= delays.getDouble("max"));
        // Jitter is reported as the stdev of the delays.
        assertEquals(delays.getDouble("stdev"), metrics.getDouble("jitter"), 0);
        assertEquals(0.0, metrics.getDouble("messageLoss"), 0);
    }

    @Test
    public void delayConnectionThatTimesOutIsReleased() throws Exception {
        // Counted down on the server side when the plugin's client drops the socket.
        CountDownLatch released = new CountDownLatch(1);
        MockWebServer silent = new MockWebServer();
        // opens the socket but never sends the measurement id
        silent.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                released.countDown();
            }
        }));
        silent.start();
        try {
            JSONObject delay = measurement("delay");
            JSONObject config = delay.getJSONObject("data").getJSONObject("config");
            // One sample with a short timeout keeps the whole wait well inside the 10 s limit on
            // the call.
            config.put("samplesCount", 1).put("timeout", 300);
            config.getJSONObject("remote").put("address", "http://" + silent.getHostName() + ":" + silent.getPort());
            // The call still ends with OK after the timeout rather than hanging.
            assertEquals("OK", PluginHost.message(host.call("startDelayTest", delay.toString()).last(10)));
            assertTrue(released.await(5, TimeUnit.SECONDS));
        } finally {
            // Shut down even when an assertion fails, so the server's port and threads do not
            // outlive the test.
            silent.shutdown();
        }
    }

    @Test
    public void delayTestWithoutRemoteIsAborted() throws Exception {
        PluginHost.Call delay = host.call("startDelayTest", "{\"data\":{\"config\":{}}}");
        delay.last(10);
        List<PluginResult> results = delay.results();
        // One progress result carrying the abort, then the closing OK.
        assertEquals(2, results.size());
        JSONObject aborted = new JSONObject(PluginHost.message(results.get(0))).getJSONObject("aborted");
        assertEquals("NETWORK_ERROR", aborted.getString("reason"));
        assertEquals("errors.nomeasurementserver", aborted.getString("details"));
        assertEquals("OK", PluginHost.message(results.get(1)));
        assertFalse(results.get(1).getKeepCallback());
    }
}
