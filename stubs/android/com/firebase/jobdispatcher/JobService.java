// Stand-in for Firebase JobDispatcher's JobService (the library is not served). It is an Android
// job service: when the platform starts the job, onStartJob of the subclass runs, and jobFinished
// tells the platform that its work is done.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.params, needsReschedule);
    }
}
