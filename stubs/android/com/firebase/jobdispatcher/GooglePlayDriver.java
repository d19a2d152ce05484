// Stand-in for Firebase JobDispatcher's GooglePlayDriver (the library and Google Play services are
// not to be had): it schedules jobs with Android's own android.app.job.JobScheduler. A job's id
// there is its tag's hash, so a job with the same tag replaces the pending one and cancel finds it.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    boolean schedule(Job job) {
        JobScheduler scheduler = scheduler();
        int id = job.tag.hashCode();
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) {
            return true;
        }
        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setPersisted(job.lifetime == Lifetime.FOREVER)
                .setBackoffCriteria(job.retryStrategy.initialBackoffMillis, job.retryStrategy.policy);
        long start = job.trigger.windowStart * 1000L;
        long end = job.trigger.windowEnd * 1000L;
        if (job.recurring) {
            // Every period of windowEnd, the job runs in its last (windowEnd - windowStart).
            info.setPeriodic(end, end - start);
        } else {
            info.setMinimumLatency(start).setOverrideDeadline(end);
        }
        if ((job.constraints & Constraint.ON_UNMETERED_NETWORK) != 0) {
            info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS;
    }

    void cancel(String tag) {
        scheduler().cancel(tag.hashCode());
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
