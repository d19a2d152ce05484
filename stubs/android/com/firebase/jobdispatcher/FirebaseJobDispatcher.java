// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (the library is not served): only the
// members this plugin calls. It hands each job to its driver, which schedules it with Android's
// own JobScheduler.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job, or throws when the platform refuses it.
     */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) {
            throw new IllegalStateException("Job " + job.tag + " could not be scheduled");
        }
    }

    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
