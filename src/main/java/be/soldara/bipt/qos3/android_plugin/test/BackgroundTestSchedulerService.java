/*
 * Runs the background measurement as a recurring job through Firebase JobDispatcher. onStartJob
 * hands off to execute, which re-registers the job and then chains the permission check, test
 * initialisation and orchestrated run. It then starts saving and statistics processing for the
 * result and finally calls the supplied callback, which for a job is jobFinished. The live
 * subscription is kept in currentTask so that onStopJob can dispose it. schedule and cancel both
 * address the job by JOB_TAG, and replace-current makes a new schedule overwrite the previous one.
 */
package be.soldara.bipt.qos3.android_plugin.test;

import android.content.Context;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.helpers.PermissionsHelper;
import be.soldara.bipt.qos3.android_plugin.orchestrators.BackgroundTestOrchestrator;
import be.soldara.bipt.qos3.android_plugin.storage.ResultStorage;
import be.soldara.bipt.qos3.android_plugin.storage.StatisticsStorage;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.Date;

public class BackgroundTestSchedulerService extends JobService {
    public static final String JOB_TAG = "BACKGROUND_TEST_JOB";
    /**
     * Both window bounds are in seconds, as Trigger.executionWindow expects, so 600 to 900 lets
     * the job run anywhere from 10 to 15 minutes after it is scheduled.
     */
    public static final int DEFAULT_WINDOW_START = 10 * 60; // 10 minutes
    public static final int DEFAULT_WINDOW_END = 15 * 60; // 15 minutes

    /**
     * Subscription of the run started by the latest onStartJob; it is null until the first start.
     */
    private Disposable currentTask;

    public BackgroundTestSchedulerService() {
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        Log.d("BackgroundTestScheduler", "Starting scheduled job ! " + new Date());
        // Returning true tells the dispatcher that work continues asynchronously. jobFinished with
        // needsReschedule false is called from the doFinally in execute, which runs on completion,
        // on error or on disposal.
        currentTask = BackgroundTestSchedulerService.execute(getApplicationContext(), () -> jobFinished(job, false));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (currentTask != null) currentTask.dispose();
        // Returning false asks the dispatcher not to retry the stopped run; the recurring schedule
        // itself stays registered.
        return false;
    }

    /**
     * Returns the subscription so the caller can cancel the run. Each call re-registers the
     * recurring job with the default window before the test starts.
     */
    public static Disposable execute(Context context, Action onDone) {
        final ResultStorage storage = new ResultStorage(context);
        final StatisticsStorage statisticsStorage = new StatisticsStorage(context);

        final BackgroundTestOrchestrator orchestrator = new BackgroundTestOrchestrator(context);
        schedule(context);
        PermissionsHelper permissionsHelper = new PermissionsHelper(context);
        // The value emitted by canPerformBackgroundTest is ignored; each emission only triggers
        // initTest. If the check errors, the chain goes straight to the warning handler and
        // doFinally still calls onDone.
        Observable<BackgroundTest> flow = permissionsHelper.canPerformBackgroundTest()
                .flatMap(remainingQuota -> orchestrator.initTest())
                .doOnNext(test -> Log.d("BackgroundTestScheduler", "Test initialized"))
                .flatMap(orchestrator::start)
                .map(test -> {
                    Log.d("BackgroundTestScheduler", "Test completed, saving...");
                    // Save and statistics run as separate subscriptions that are not returned, so
                    // disposing the main flow does not stop them, and their errors are only
                    // logged.
                    storage.save(test.getResult()).subscribe(result -> {}, e -> Log.e("BackgrndTestSchedulerS", "save", e));
                    statisticsStorage.processResult(test.getResult()).subscribe(s -> {}, e -> Log.e("BackgrndTestSchedulerS", "processResult", e));
                    return test;
                }).doFinally(() -> {
                    Log.d("BackgroundTestScheduler", "Done");
                    onDone.run();
                });

        // Errors from any step end here as a logged warning and are not rethrown to the caller.
        return flow.subscribe(test -> {
            Log.d("BackgroundTestScheduler", "Background test done");
        }, e -> {
            Log.w("BackgroundTestScheduler", "Background test error (" + e.getClass().getName() + ": " + e.getMessage() + ")");
        });
    }

    /**
     * windowStart and windowEnd are in seconds. mustSchedule throws if the dispatcher cannot
     * schedule the job, whereas schedule would only return a result code.
     */
    public static void schedule(Context context, int windowStart, int windowEnd) {
        // Create a new dispatcher using the Google Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        Job myJob = dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(BackgroundTestSchedulerService.class)
                // uniquely identifies the job
                .setTag(JOB_TAG)
                // recurring job
                .setRecurring(true)
                // persist past a device reboot
                .setLifetime(Lifetime.FOREVER)
                // overwrite an existing job with the same tag
                .setReplaceCurrent(true)
                // start within the given window (in seconds)
                .setTrigger(Trigger.executionWindow(windowStart, windowEnd))
                // retry with linear backoff
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .build();

        dispatcher.mustSchedule(myJob);
    }

    public static void schedule(Context context) {
        schedule(context, DEFAULT_WINDOW_START, DEFAULT_WINDOW_END);
    }

    public static void cancel(Context context) {
        // Create a new dispatcher using the Google Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        // Removes the recurring job registered under JOB_TAG.
        dispatcher.cancel(JOB_TAG);
    }
}
