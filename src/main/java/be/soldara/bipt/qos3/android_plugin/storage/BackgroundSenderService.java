/*
 * Runs periodic background work through the job dispatcher: it clears old stored results and
 * uploads the rest. The dispatcher calls onStartJob, which runs execute and keeps the returned
 * subscription so that onStopJob can dispose it. execute first reschedules the job, then chains
 * cleanOld before sendAll, and reports back through jobFinished when the chain ends.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

public class BackgroundSenderService extends JobService {
    /**
     * Both bounds are in seconds, as Trigger.executionWindow expects: 21600 for the start and
     * 86400 for the end.
     */
    public static final int DEFAULT_WINDOW_START = 60 * 60 * 6;  // 6 hours, relative to current moment
    public static final int DEFAULT_WINDOW_END = 60 * 60 * 24; // 24 hours, relative to current moment
    public static final String JOB_TAG = "BACKGROUND_SEND_JOB";

    /**
     * Subscription of the running execute chain. It is set only in onStartJob and read only in
     * onStopJob.
     */
    private Disposable currentTask;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("BackgroundSenderService", "Starting");

        // jobFinished gets needsReschedule false because execute has already scheduled the next
        // run itself.
        currentTask = execute(getApplicationContext(), () -> jobFinished(params, false));

        return true; // Work continues asynchronously, until jobFinished
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Disposing the chain also triggers its doFinally block, which releases the sender and the
        // storage and calls jobFinished.
        if (currentTask != null) currentTask.dispose();
        return false; // Don't retry
    }

    /**
     * Reschedules before doing the work, so the next run is queued even if cleaning or sending
     * fails. cleanOld completes before sendAll starts. Errors are logged, and the sender and the
     * storage are released and onDone runs after either outcome.
     */
    static public Disposable execute(Context context, Action onDone) {
        ResultSender resultSender = new ResultSender(context);
        ResultStorage resultStorage = new ResultStorage(context);

        schedule(context);
        return resultStorage.cleanOld()
                .andThen(resultSender.sendAll())
                .doOnError(error -> Log.e("BackgroundSenderService", error.getMessage()))
                .doFinally(() -> {
                    Log.d("BackgroundSenderService", "Done");
                    resultSender.onDestroy();
                    resultStorage.onDestroy();
                    onDone.run();
                })
                .subscribe(ignored -> {
                }, error -> {
                    // Handling the error here keeps RxJava from passing it to its global error
                    // handler. doOnError above logs only the message, while this line logs the
                    // stack trace.
                    Log.e("BackgroundSenderService", "cleanOld and sendAll", error);
                });
    }

    /**
     * The job recurs, runs only on unmetered networks and replaces any job with the same tag, so
     * calling this on every run leaves a single scheduled job. mustSchedule throws if the
     * dispatcher cannot schedule it.
     */
    static public void schedule(Context context, int windowStart, int windowEnd) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

        Job myJob = dispatcher.newJobBuilder()
                .setService(BackgroundSenderService.class)
                .setTag(JOB_TAG)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(windowStart, windowEnd))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_UNMETERED_NETWORK)
                .build();
        dispatcher.mustSchedule(myJob);
    }

    static public void schedule(Context context) {
        schedule(context, DEFAULT_WINDOW_START, DEFAULT_WINDOW_END);
    }

    /**
     * Cancels by tag, so it removes the job set up by either schedule overload.
     */
    static public void cancel(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        dispatcher.cancel(JOB_TAG);
    }
}
