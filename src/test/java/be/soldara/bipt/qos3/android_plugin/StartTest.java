/*
 * Exercises Qos3Plugin through the Cordova host for its simplest actions: creation from the
 * config, the streamed test action, the version, preferences and how bad calls are answered. Each
 * action goes through host.call, and its results are read either one by one or through the ok
 * helper, which demands an OK last result.
 */
package be.soldara.bipt.qos3.android_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.soldara.bipt.qos3.example.PluginHost;

import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;

public class StartTest extends PluginTestBase {

    @Test
    public void hostCreatesThePluginFromConfigXml() {
        assertTrue(host.plugin instanceof Qos3Plugin);
    }

    @Test
    public void testStreamsALocalIpThenOk() throws Exception {
        PluginHost.Call call = host.call("test", "ping");
        List<PluginResult> results = call.results();
        assertEquals(2, results.size());
        assertTrue(results.get(0).getKeepCallback());
        // The message is a JSON-encoded string, quotes included, so it is wrapped in brackets and
        // read back as the only element of an array.
        String ip = new JSONArray("[" + PluginHost.message(results.get(0)) + "]").getString(0);
        // The pattern accepts IPv4, IPv6 and a scoped IPv6 address with its interface after the
        // percent sign.
        assertTrue(ip, ip.matches("[0-9a-f.:%A-Za-z]+"));
        assertFalse(results.get(1).getKeepCallback());
        assertEquals("OK", PluginHost.message(results.get(1)));
    }

    @Test
    public void getVersionAnswersTheManifestVersionName() throws Exception {
        assertEquals("1.0.0", ok("getVersion"));
    }

    @Test
    public void preferencesHaveDefaultsAndKeepSetValues() throws Exception {
        // Unset keys answer their default, and setPreference echoes back the value it stored.
        assertEquals("25000000", ok("getPreference", "dedicatedQuota"));
        assertEquals("0", ok("getPreference", "legalsAccepted"));
        assertEquals("12", ok("setPreference", "billingCycleFirstDay", "12"));
        assertEquals("12", ok("getPreference", "billingCycleFirstDay"));
        assertNull(ok("getPreference", "noSuchKey"));
    }

    @Test
    public void colorsInTheOldObjectFormatGiveTheDefaults() throws Exception {
        ok("setPreference", "colors", "{\"good\":\"#00FF00\"}");
        // A stored object does not read as the list of four colours, so reading it gives the
        // default list instead.
        assertEquals("[\"#63DC90\",\"#BDE17E\",\"#FF9BA6\",\"#FF7A88\"]", ok("getPreference", "colors"));
    }

    @Test
    public void unknownActionIsInvalidAndNotHandled() throws Exception {
        PluginHost.Call call = host.call("noSuchAction");
        assertFalse(call.accepted);
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), call.last(1).getStatus());
    }

    @Test
    public void missingArgumentIsAJsonException() throws Exception {
        PluginHost.Call call = host.call("getPreference");
        assertTrue(call.accepted);
        PluginResult result = call.last(1);
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), result.getStatus());
        assertEquals("{}", result.getMessage());
    }
}
