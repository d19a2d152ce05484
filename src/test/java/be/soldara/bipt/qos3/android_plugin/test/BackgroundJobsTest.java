/*
 * Drives the plugin's background work through its actions and checks the outcome: scheduling,
 * replacing and cancelling the test and sending jobs, running or stopping a started job, asking
 * for permissions, and the gate that decides whether a background test may run. Work started by an
 * action finishes off the calling thread, so results are polled with eventually. The gate tests
 * call PermissionsHelper and StatisticsStorage directly to control dates and quota use.
 */
package be.soldara.bipt.qos3.android_plugin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobService;

import be.soldara.bipt.qos3.android_plugin.PluginTestBase;
import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.helpers.PermissionsHelper;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementSample;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementSequence;
import be.soldara.bipt.qos3.android_plugin.storage.BackgroundSenderService;
import be.soldara.bipt.qos3.android_plugin.storage.PreferencesStorage;
import be.soldara.bipt.qos3.android_plugin.storage.Result;
import be.soldara.bipt.qos3.android_plugin.storage.ResultsTest;
import be.soldara.bipt.qos3.android_plugin.storage.StatisticsStorage;
import be.soldara.bipt.qos3.example.PluginHost;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BackgroundJobsTest extends PluginTestBase {

    /**
     * Parsed anew on each call, so polling always sees fresh data.
     */
    private JSONArray automaticResults() throws Exception {
        return new JSONArray(ok("getAllResultsByMode", "AUTOMATIC"));
    }

    /**
     * Waits for exactly one automatic result, then checks that it used the host's server with 10
     * delay samples, has at least two signal samples, shows once among the partial automatic
     * results and is counted in the statistics.
     */
    private void assertBackgroundTestSaved() throws Exception {
        eventually(30, () -> automaticResults().length() == 1);
        JSONObject result = automaticResults().getJSONObject(0);
        assertEquals(host.servers.address(), result.getJSONObject("delay").getJSONObject("data")
                .getJSONObject("config").getJSONObject("remote").getString("address"));
        assertEquals(10, result.getJSONObject("delay").getJSONObject("data").getJSONArray("samples").length());
        assertTrue(result.getJSONObject("signal").getJSONObject("accessNetwork").getJSONObject("data")
                .getJSONObject("signal").getJSONArray("samples").length() >= 2);
        assertEquals(1, new JSONArray(ok("getPartialAutomaticResults")).length());
        // Statistics update separately, so this polls too; it reads the fourth entry returned for
        // that date.
        eventually(30, () -> new JSONArray(ok("getAllStatisticsByDate", "2026-01-01T00:00:00.000Z")).getJSONObject(3)
                .getInt("numberOfAutomaticTests") == 1);
    }

    @Test
    public void triggerBackgroundTestRunsOnlyOnceTheTermsAreAccepted() throws Exception {
        // The action answers OK even while the terms are unaccepted; the refusal shows only as a
        // log entry under the PermissionsHelper tag.
        assertEquals("OK", ok("triggerBackgroundTest"));
        eventually(30, () -> ShadowLog.getLogsForTag("PermissionsHelper").stream()
                .anyMatch(log -> log.msg.equals("errors.background.termsnotaccepted")));

        ok("setPreference", "legalsAccepted", "1");
        assertEquals("OK", ok("triggerBackgroundTest"));
        assertBackgroundTestSaved();
    }

    @Test
    public void jobsArePendingReplacedAndCancelled() throws Exception {
        // A second schedule still leaves one test job, because the driver uses the tag's hash as
        // the JobScheduler id.
        assertEquals("OK", ok("scheduleBackgroundTests"));
        assertEquals("OK", ok("scheduleBackgroundTests"));
        assertEquals("OK", ok("scheduleResultsSending"));
        List<JobInfo> jobs = host.pendingJobs();
        assertEquals(2, jobs.size());
        // The order of pendingJobs is not relied on: the test job is picked by its service class
        // and the sending job is the other one.
        JobInfo tests = jobs.get(0).getService().getClassName().equals(BackgroundTestSchedulerService.class.getName()) ? jobs.get(0) : jobs.get(1);
        JobInfo sending = jobs.get(0) == tests ? jobs.get(1) : jobs.get(0);
        assertEquals(BackgroundSenderService.class.getName(), sending.getService().getClassName());
        // The driver calls setPeriodic(windowEnd, windowEnd - windowStart), so 900 000 ms and 300
        // 000 ms mean a trigger window of 600 to 900 s.
        assertEquals(15 * 60 * 1000L, tests.getIntervalMillis());
        assertEquals(5 * 60 * 1000L, tests.getFlexMillis());
        assertEquals(JobInfo.NETWORK_TYPE_NONE, tests.getNetworkType());
        // Likewise 24 h and 18 h mean a window of 21 600 to 86 400 s; unmetered comes from
        // ON_UNMETERED_NETWORK and persistence from a FOREVER lifetime.
        assertEquals(24 * 60 * 60 * 1000L, sending.getIntervalMillis());
        assertEquals(18 * 60 * 60 * 1000L, sending.getFlexMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, sending.getNetworkType());
        assertTrue(sending.isPersisted());

        // Each cancel removes only its own job.
        assertEquals("OK", ok("cancelBackgroundTests"));
        assertEquals(1, host.pendingJobs().size());
        assertEquals(BackgroundSenderService.class.getName(), host.pendingJobs().get(0).getService().getClassName());
        assertEquals("OK", ok("cancelResultsSending"));
        assertEquals(0, host.pendingJobs().size());
    }

    @Test
    public void startedTestJobRunsABackgroundTest() throws Exception {
        ok("setPreference", "legalsAccepted", "1");
        ok("scheduleBackgroundTests");
        JobService job = host.startPendingJobs().get(0);
        assertBackgroundTestSaved();
        // Robolectric's shadow reports the job finished once jobFinished has been called.
        eventually(10, () -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void startedSendingJobCleansOldResultsAndSendsTheRest() throws Exception {
        // The long literal matters: 40 × 86 400 000 = 3 456 000 000 overflows an int. This old
        // result is expected to be deleted.
        ok("saveResult", ResultsTest.resultJson("MANUAL", System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000));
        // a result that can't be sent doesn't keep the next one from being sent
        int empty = new JSONObject(ok("saveResult", "{\"mode\":\"MANUAL\",\"date\":" + System.currentTimeMillis() + "}")).getInt("id");
        int recent = new JSONObject(ok("saveResult", ResultsTest.resultJson("AUTOMATIC", System.currentTimeMillis()))).getInt("id");
        ok("scheduleResultsSending");
        JobService job = host.startPendingJobs().get(0);
        // Done when the old result is gone and the second of the two remaining, the recent one, is
        // marked sent.
        eventually(30, () -> {
            JSONArray all = new JSONArray(ok("getAllResults"));
            return all.length() == 2 && all.getJSONObject(1).getBoolean("sent");
        });
        JSONArray all = new JSONArray(ok("getAllResults"));
        assertEquals(empty, all.getJSONObject(0).getInt("id"));
        assertFalse(all.getJSONObject(0).getBoolean("sent"));
        assertEquals(recent, all.getJSONObject(1).getInt("id"));
        assertEquals(2, host.servers.collected().size());
        // it schedules its next run
        assertEquals(1, host.pendingJobs().size());
        eventually(10, () -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void stoppedJobsStopTheirWork() throws Exception {
        // Stopped at once, then cancelled, so the later startPendingJobs starts only the sender.
        ok("setPreference", "legalsAccepted", "1");
        ok("scheduleBackgroundTests");
        host.startPendingJobs().get(0).onStopJob((android.app.job.JobParameters) null);
        ok("cancelBackgroundTests");

        MockWebServer collector = new MockWebServer();
        // The first answer is held back 1 s so that the sender can be stopped while its first post
        // is still open.
        collector.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody("{}"));
        collector.enqueue(new MockResponse().setBody("{}"));
        collector.start();
        try {
            ok("getToken");
            ok("setPreference", PreferencesStorage.KEY_COLLECTOR, collector.url("/collector").toString());
            ok("saveResult", ResultsTest.resultJson("MANUAL", System.currentTimeMillis()));
            ok("scheduleResultsSending");
            JobService sender = host.startPendingJobs().get(0);
            // Waits up to 10 s for the first post, the signal measurement.
            assertEquals("/collector/collect/signal", collector.takeRequest(10, TimeUnit.SECONDS).getPath());
            sender.onStopJob((android.app.job.JobParameters) null);
            // past the collector's answer and the 5 s that a background test lasts at least
            Thread.sleep(7000);
        } finally {
            collector.shutdown();
        }
        // Only that post arrived, the result stayed unsent and the stopped test job saved nothing.
        assertEquals(1, collector.getRequestCount());
        assertFalse(new JSONArray(ok("getAllResults")).getJSONObject(0).getBoolean("sent"));
        assertEquals(0, automaticResults().length());
    }

    @Test
    public void requestPermissionsAsksAndroidWhenOneIsMissing() throws Exception {
        assertEquals("OK", ok("requestPermissions"));

        // With fine location denied, the call waits for the host's answer to the permission
        // request.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PluginHost.Call granted = host.call("requestPermissions");
        host.answerPermissionRequest(true);
        assertEquals("OK", PluginHost.message(granted.last(10)));

        // Denied again so that the second call asks too; refusing gives ERROR with the text
        // Permissions refused.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PluginHost.Call denied = host.call("requestPermissions");
        host.answerPermissionRequest(false);
        PluginResult refused = denied.last(10);
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        assertEquals("Permissions refused", PluginHost.message(refused));
    }

    /**
     * Returns the gate's emitted value as text or, when refused, the AbortedException message,
     * carried as the cause of the RuntimeException that blockingFirst throws.
     */
    private String gate(Date date) {
        try {
            return String.valueOf(new PermissionsHelper(host.app).canPerformBackgroundTest(date).blockingFirst());
        } catch (RuntimeException e) {
            return ((AbortedException) e.getCause()).getMessage();
        }
    }

    /**
     * Records one automatic 4G test with 10 delay samples in the statistics for that date, so it
     * counts against the quota; blockingLast waits for the processing to finish.
     */
    private void useQuota(Date date) {
        Result result = new Result();
        result.setMode(Measurement.ModeEnum.AUTOMATIC);
        result.setDate(date);
        DelayMeasurement delay = new DelayMeasurement();
        delay.setAccessNetwork(new AccessNetwork());
        delay.getAccessNetwork().setTechnology(AccessNetwork.TechnologyEnum._4G);
        for (int i = 0; i < 10; i++) {
            DelayMeasurementSample sample = new DelayMeasurementSample(i);
            sample.getSequences().add(new DelayMeasurementSequence(0));
            delay.getData().getSamples().add(sample);
        }
        result.setDelay(delay);
        new StatisticsStorage(host.app).processResult(result).blockingLast();
    }

    @Test
    public void backgroundTestGate() throws Exception {
        // Noon on the first day of a 31-day month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2027, Calendar.JANUARY, 1, 12, 0, 0);
        Date firstOfJanuary = calendar.getTime();
        PreferencesStorage preferences = new PreferencesStorage(host.app);

        // The checks come in order: terms, then the backgroundTesting switch, then quota.
        assertEquals("errors.background.termsnotaccepted", gate(firstOfJanuary));
        preferences.set("legalsAccepted", "1");
        preferences.set("backgroundTesting", "false");
        assertEquals("errors.background.disabled", gate(firstOfJanuary));
        preferences.set("backgroundTesting", "true");

        // on the first of 31 days, a 31th of the monthly quota may be used
        preferences.set("dedicatedQuota", "3100000");
        // 3 100 000 / 31 = 100 000 allowed on day one, emitted as a floating-point value.
        assertEquals("100000.0", gate(firstOfJanuary));
        useQuota(firstOfJanuary);
        // One recorded test leaves 18 000, so it used 82 000; a second brings use to 164 000, over
        // the 100 000.
        assertEquals("18000.0", gate(firstOfJanuary));
        useQuota(firstOfJanuary);
        assertEquals("errors.background.notenoughquota", gate(firstOfJanuary));
        // later in the month more of it is left
        calendar.set(Calendar.DAY_OF_MONTH, 2);
        assertEquals("36000.0", gate(calendar.getTime()));
    }
}
