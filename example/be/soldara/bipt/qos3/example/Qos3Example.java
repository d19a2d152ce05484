package be.soldara.bipt.qos3.example;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the app's JavaScript: reads calls from the file named by -Dcalls, one a line, hands each
 * to the plugin that the Cordova host created, and prints every result the plugin sends for it.
 * <pre>
 * ACTION [json args]       a call; waits (-Dtimeout seconds, 30) for its last result
 * &amp;ACTION [json args]      a call that is not waited for (a stream that runs until stopped)
 * wait N                   lets N seconds pass while streams and jobs run
 * permissions grant|deny   answers the pending permission request
 * jobs                     prints the jobs pending in the JobScheduler
 * startJobs                starts the pending jobs' services, as Android does when they are due
 * revoke PERMISSION        takes a permission back (e.g. android.permission.ACCESS_FINE_LOCATION)
 * clearLocation            leaves the phone without a last known location
 * # ...                    a comment
 * </pre>
 * An argument "$ACTION" or "$ACTION.path.to.field" stands for the last answer of an earlier call
 * of that action, or a part of it (array items by index), e.g. "$initManualTest.result.signal".
 */
@RunWith(RobolectricTestRunner.class)
public class Qos3Example {
    private final Map<String, String> answers = new HashMap<>();
    private int logsShown;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "example/calls.txt");
        long timeout = Long.getLong("timeout", 30);
        PluginHost host = new PluginHost();
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 2);
                switch (words[0]) {
                    case "wait":
                        Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    case "permissions":
                        host.answerPermissionRequest(words[1].equals("grant"));
                        break;
                    case "jobs":
                        host.pendingJobs().forEach(job -> System.out.println("  pending " + job.getService().getShortClassName()
                                + " every " + job.getIntervalMillis() / 1000 + " s, in its last " + job.getFlexMillis() / 1000
                                + " s, network type " + job.getNetworkType() + ", persisted " + job.isPersisted()));
                        break;
                    case "startJobs":
                        host.startPendingJobs();
                        break;
                    case "revoke":
                        org.robolectric.Shadows.shadowOf(host.app).denyPermissions(words[1]);
                        break;
                    case "clearLocation":
                        host.setLastLocation(null);
                        break;
                    default:
                        call(host, words[0], words.length > 1 ? words[1] : "[]", timeout);
                }
                showLogs();
            }
        } finally {
            host.stop();
        }
    }

    private void call(PluginHost host, String action, String args, long timeout) throws Exception {
        boolean background = action.startsWith("&");
        String name = background ? action.substring(1) : action;
        JSONArray arguments = new JSONArray(args);
        for (int i = 0; i < arguments.length(); i++) {
            Object argument = arguments.get(i);
            if (argument instanceof String && ((String) argument).startsWith("$")) {
                arguments.put(i, resolve(((String) argument).substring(1)));
            }
        }
        PluginHost.Call call = host.call(name, arguments, result -> {
            String message = PluginHost.message(result);
            answers.put(name, message);
            System.out.println("  " + PluginResult.Status.values()[result.getStatus()]
                    + (result.getKeepCallback() ? " (keepCallback)" : "") + ": " + message);
        });
        if (!background && call.last(timeout) == null) {
            System.out.println("  (no last result within " + timeout + " s)");
        }
    }

    private Object resolve(String reference) throws Exception {
        String[] path = reference.split("\\.");
        String answer = answers.get(path[0]);
        if (answer == null) throw new IllegalArgumentException("No answer yet for " + path[0]);
        Object value = new JSONTokener(answer).nextValue();
        for (int i = 1; i < path.length; i++) {
            value = value instanceof JSONArray ? ((JSONArray) value).get(Integer.parseInt(path[i])) : ((JSONObject) value).get(path[i]);
        }
        return value;
    }

    /** Prints the warnings and errors that the plugin logged since the last line. */
    private void showLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.type >= Log.WARN) System.out.println("  log " + item.tag + ": " + item.msg);
        }
    }
}
