package be.soldara.bipt.qos3.android_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import be.soldara.bipt.qos3.example.PluginHost;

import java.util.concurrent.Callable;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs against Qos3Plugin as the Cordova host created it, on a phone of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected PluginHost host;

    @Before
    public void startHost() throws Exception {
        host = new PluginHost();
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    /** The last result of a call, which must come within 30 s. */
    protected PluginResult last(String action, Object... args) throws Exception {
        PluginResult result = host.call(action, args).last(30);
        assertNotNull(action + " gave no last result", result);
        return result;
    }

    /** The message of a call's last result, which must be OK. */
    protected String ok(String action, Object... args) throws Exception {
        PluginResult result = last(action, args);
        assertEquals(action + ": " + PluginHost.message(result), PluginResult.Status.OK.ordinal(), result.getStatus());
        return PluginHost.message(result);
    }

    /** The message of a call's last result, which must be an error. */
    protected String error(String action, Object... args) throws Exception {
        PluginResult result = last(action, args);
        assertEquals(action + ": " + PluginHost.message(result), PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return PluginHost.message(result);
    }

    /** Waits for a condition that work in the background makes true, within the given time. */
    protected static void eventually(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within " + seconds + " s");
            Thread.sleep(50);
        }
    }
}
