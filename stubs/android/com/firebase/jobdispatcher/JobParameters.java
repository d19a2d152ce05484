// Stand-in for Firebase JobDispatcher's JobParameters (the library is not served): handed to
// JobService.onStartJob when the platform starts a job, and back to JobService.jobFinished; it
// carries the platform's parameters of the job, and the plugin reads nothing from it.
package com.firebase.jobdispatcher;

public class JobParameters {
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
