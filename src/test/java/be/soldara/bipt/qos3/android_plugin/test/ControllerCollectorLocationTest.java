/*
 * Checks the plugin's foreground actions against the host's servers and Robolectric's shadows:
 * token registration, the device location, gathering a manual test, sending a saved result and
 * reading the remote server from the controller's list. It also calls AccessNetworkHelper and
 * ProviderHelper directly to check how the active network and the SIM operator code become a
 * technology, MCC and MNC, and which error wins when several apply. Each test sets up device or
 * server state, calls the action and reads the JSON or error it answers.
 */
package be.soldara.bipt.qos3.android_plugin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import be.soldara.bipt.qos3.android_plugin.PluginTestBase;
import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.helpers.AccessNetworkHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.ProviderHelper;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.models.Provider;
import be.soldara.bipt.qos3.android_plugin.storage.PreferencesStorage;
import be.soldara.bipt.qos3.android_plugin.storage.ResultsTest;
import be.soldara.bipt.qos3.stubs.StandInServers;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class ControllerCollectorLocationTest extends PluginTestBase {

    @Test
    public void getTokenRegistersOnceAndKeepsTheToken() throws Exception {
        // A token of three dot-separated parts; the second call must answer the same one without
        // registering again.
        String token = ok("getToken");
        assertEquals(3, token.split("\\.").length);
        assertEquals(token, ok("getToken"));
        assertEquals(1, host.servers.registrations());
    }

    @Test
    public void getLocationAnswersTheLastKnownLocation() throws Exception {
        // The values are those of the last known location the host sets up; coordinates are
        // compared to 1e-4, the rest exactly.
        JSONObject location = new JSONObject(ok("getLocation"));
        assertEquals(50.8503, location.getDouble("latitude"), 1e-4);
        assertEquals(4.3517, location.getDouble("longitude"), 1e-4);
        assertEquals(12.0, location.getDouble("accuracy"), 0);
        assertEquals(76.0, location.getDouble("altitude"), 0);
        assertEquals(90.0, location.getDouble("heading"), 0);
        assertEquals(1.5, location.getDouble("speed"), 0);
    }

    @Test
    public void getLocationErrors() throws Exception {
        // With no location and the permission also denied, the permission error wins, so the
        // permission is checked first.
        host.setLastLocation(null);
        assertEquals("errors.location.none", error("getLocation"));
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("errors.permission.location", error("getLocation"));
    }

    @Test
    public void initManualTestGathersEverythingForATest() throws Exception {
        String token = ok("getToken");
        // The two arguments are the user's speed rating and where the test was made; both come
        // back in the answer.
        JSONObject test = new JSONObject(ok("initManualTest", "GOOD", "INDOOR"));
        String remote = host.servers.address();
        assertEquals(remote, test.getJSONObject("remote").getString("address"));

        JSONObject network = test.getJSONObject("accessNetwork");
        assertEquals("WIFI", network.getString("technology"));
        assertEquals("206", network.getJSONObject("provider").getString("mcc"));
        assertEquals("10", network.getJSONObject("provider").getString("mnc"));
        assertEquals("Example Mobile", network.getJSONObject("data").getString("carrier"));
        assertEquals("INDOOR", test.getJSONObject("location").getString("userInput"));
        assertEquals(50.8503, test.getJSONObject("location").getDouble("latitude"), 1e-4);

        JSONObject client = test.getJSONObject("clientInformation");
        // The token's middle part is base64url JSON, and its tokenState.id must be the client id
        // sent with the test.
        String state = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
        assertEquals(new JSONObject(state).getJSONObject("tokenState").getString("id"), client.getString("id"));
        assertEquals("Android", client.getJSONObject("platform").getString("name"));
        assertTrue(client.getJSONObject("device").has("make"));

        JSONObject result = test.getJSONObject("result");
        assertEquals("MANUAL", result.getString("mode"));
        assertEquals("WIFI", result.getJSONObject("signal").getJSONObject("accessNetwork").getString("technology"));
        // Every measurement's config points at the same remote; the name is passed as the
        // assertion message, so a failure says which one.
        for (String measurement : new String[] {"delay", "webPageDownload", "speed"}) {
            assertEquals(measurement, remote, result.getJSONObject(measurement).getJSONObject("data")
                    .getJSONObject("config").getJSONObject("remote").getString("address"));
        }
        assertEquals("GOOD", result.getJSONObject("speed").getJSONObject("userInput").getString("rating"));
    }

    @Test
    public void initManualTestWithoutControllerOrLocation() throws Exception {
        // The token is fetched while the servers run, so stopping them afterwards makes only the
        // remote lookup fail; the action still answers, with null remote and latitude but the user
        // input kept.
        ok("getToken");
        host.servers.stop();
        host.setLastLocation(null);
        JSONObject test = new JSONObject(ok("initManualTest", "BAD", "CAR"));
        assertTrue(test.isNull("remote"));
        assertTrue(test.getJSONObject("result").getJSONObject("delay").getJSONObject("data").getJSONObject("config").isNull("remote"));
        JSONObject location = test.getJSONObject("location");
        assertEquals("CAR", location.getString("userInput"));
        assertTrue(location.isNull("latitude"));
    }

    @Test
    public void sendResultPostsEachMeasurementAndMarksTheResultSent() throws Exception {
        // saveResult answers the stored result, which is passed back as it is to sendResult.
        String saved = ok("saveResult", ResultsTest.resultJson("MANUAL", 1797500000000L));
        JSONObject sent = new JSONObject(ok("sendResult", saved));
        assertTrue(sent.getBoolean("sent"));
        assertTrue(new JSONArray(ok("getAllResults")).getJSONObject(0).getBoolean("sent"));

        // One post per measurement, signal before delay, and the signal body keeps its first
        // sample's dbm of -61.
        List<StandInServers.Collected> collected = host.servers.collected();
        assertEquals(2, collected.size());
        assertEquals("signal", collected.get(0).type);
        assertEquals("delay", collected.get(1).type);
        assertEquals(-61, new JSONObject(collected.get(0).body).getJSONObject("accessNetwork").getJSONObject("data")
                .getJSONObject("signal").getJSONArray("samples").getJSONObject(0).getInt("dbm"));
    }

    @Test
    public void aResultWithoutMeasurementsOrCollectorIsNotSent() throws Exception {
        // A result holding only its mode is refused, and nothing reaches the collector.
        String saved = ok("saveResult", "{\"mode\":\"MANUAL\"}");
        error("sendResult", saved);
        assertFalse(new JSONArray(ok("getAllResults")).getJSONObject(0).getBoolean("sent"));
        assertEquals(0, host.servers.collected().size());

        // A full result with a token still fails once the servers stop, and it stays unsent.
        ok("getToken");
        String full = ok("saveResult", ResultsTest.resultJson("MANUAL", 1797500000000L));
        host.servers.stop();
        error("sendResult", full);
        assertFalse(new JSONArray(ok("getAllResults")).getJSONObject(1).getBoolean("sent"));
    }

    @Test
    public void getRemoteReadsBothAnswerFormsOfTheList() throws Exception {
        MockWebServer controller = new MockWebServer();
        controller.start();
        // The stored token is put straight into the TestClient preferences, and the controller
        // preference points at the mock server.
        host.app.getSharedPreferences("TestClient", Context.MODE_PRIVATE).edit().putString("token", "kept").commit();
        new PreferencesStorage(host.app).set(PreferencesStorage.KEY_CONTROLLER, controller.url("/c").toString());
        // An https address on the default port 443 at the mock server's host.
        String server = "https://" + controller.url("/").host() + ":443";
        try {
            // First answer form: a JSON list of strings that each hold an object with address and
            // datacenter; the address comes back as http with :443 dropped.
            controller.enqueue(new MockResponse().setBody("[\"{\\\"address\\\":\\\"" + server + "\\\",\\\"datacenter\\\":\\\"dc1\\\"}\"]"));
            assertEquals("http://" + controller.url("/").host(), new TestClient(host.app).getRemote().blockingFirst().getAddress());
            // Second form: a list of plain URLs; the path /ms is kept.
            controller.enqueue(new MockResponse().setBody("[\"" + server + "/ms\"]"));
            assertEquals("http://" + controller.url("/").host() + "/ms", new TestClient(host.app).getRemote().blockingFirst().getAddress());
            // takeRequest gives the first recorded request, which carries the stored token
            // unchanged as Authorization.
            assertEquals("kept", controller.takeRequest().getHeader("Authorization"));
            // only the default port goes, not a port that begins with 443
            controller.enqueue(new MockResponse().setBody("[\"https://ms.example:4433/ms\"]"));
            assertEquals("http://ms.example:4433/ms", new TestClient(host.app).getRemote().blockingFirst().getAddress());

            // An empty list aborts with TECHNICAL_ERROR, reached through the cause of the
            // RuntimeException from blockingFirst; the AssertionError is an Error, so the catch
            // does not swallow it.
            controller.enqueue(new MockResponse().setBody("[]"));
            try {
                new TestClient(host.app).getRemote().blockingFirst();
                throw new AssertionError("an empty list gives no remote");
            } catch (RuntimeException e) {
                assertEquals(Aborted.ReasonEnum.TECHNICAL_ERROR, ((AbortedException) e.getCause()).getReason());
            }
        } finally {
            controller.shutdown();
        }
    }

    /**
     * Makes a connected NetworkInfo of the given type, sets its subtype name through the
     * mSubtypeName field, makes it the active network and asks AccessNetworkHelper for the
     * technology.
     */
    private AccessNetwork.TechnologyEnum technology(int type, String subtype) throws Exception {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mSubtypeName", subtype);
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        return new AccessNetworkHelper(host.app).getAccessNetwork().getTechnology();
    }

    @Test
    public void accessNetworkTechnologyFromTypeAndSubtype() throws Exception {
        // The subtype name decides the mobile generation: HSPA is 3G but HSPA+ is 4G, so the two
        // names must be told apart; NR falls back to CELLULAR.
        assertEquals(AccessNetwork.TechnologyEnum._2G, technology(ConnectivityManager.TYPE_MOBILE, "EDGE"));
        assertEquals(AccessNetwork.TechnologyEnum._3G, technology(ConnectivityManager.TYPE_MOBILE, "CDMA - EvDo rev. A"));
        assertEquals(AccessNetwork.TechnologyEnum._3G, technology(ConnectivityManager.TYPE_MOBILE, "HSPA"));
        assertEquals(AccessNetwork.TechnologyEnum._4G, technology(ConnectivityManager.TYPE_MOBILE, "HSPA+"));
        assertEquals(AccessNetwork.TechnologyEnum._4G, technology(ConnectivityManager.TYPE_MOBILE, "LTE"));
        assertEquals(AccessNetwork.TechnologyEnum.CELLULAR, technology(ConnectivityManager.TYPE_MOBILE, "NR"));
        // WiMAX counts as WIFI and Bluetooth as UNKNOWN.
        assertEquals(AccessNetwork.TechnologyEnum.WIFI, technology(ConnectivityManager.TYPE_WIMAX, ""));
        assertEquals(AccessNetwork.TechnologyEnum.ETHERNET, technology(ConnectivityManager.TYPE_ETHERNET, ""));
        assertEquals(AccessNetwork.TechnologyEnum.UNKNOWN, technology(ConnectivityManager.TYPE_BLUETOOTH, ""));

        // Without an active network getAccessNetwork throws; with coarse location denied as well,
        // the permission error is thrown instead.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertAborted("errors.nonetwork");
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertAborted("errors.permission.network");
    }

    /**
     * getAccessNetwork throws AbortedException itself, not inside an Rx stream; the AssertionError
     * is not an AbortedException, so it escapes the catch.
     */
    private void assertAborted(String message) {
        try {
            new AccessNetworkHelper(host.app).getAccessNetwork();
            throw new AssertionError("expected " + message);
        } catch (AbortedException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void providerMccAndMncFromTheSimOperator() {
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The first three digits of the SIM operator are the MCC and the rest the MNC, so 310260
        // gives 310 and 260.
        shadowOf(telephony).setSimOperator("310260");
        Provider provider = new ProviderHelper(host.app).getProvider();
        assertEquals("310", provider.getMcc());
        assertEquals("260", provider.getMnc());
        assertEquals("Example Mobile", provider.getName());
        // Three digits give an MCC with a null MNC; fewer than three give no MCC.
        shadowOf(telephony).setSimOperator("310");
        assertEquals("310", new ProviderHelper(host.app).getProvider().getMcc());
        assertNull(new ProviderHelper(host.app).getProvider().getMnc());
        shadowOf(telephony).setSimOperator("31");
        assertNull(new ProviderHelper(host.app).getProvider().getMcc());
    }
}
