// Stand-in for Firebase JobDispatcher's RetryStrategy (the library is not served): the back-off
// that GooglePlayDriver gives the platform's JobInfo.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30000L);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(JobInfo.BACKOFF_POLICY_LINEAR, 30000L);

    final int policy;
    final long initialBackoffMillis;

    private RetryStrategy(int policy, long initialBackoffMillis) {
        this.policy = policy;
        this.initialBackoffMillis = initialBackoffMillis;
    }
}
