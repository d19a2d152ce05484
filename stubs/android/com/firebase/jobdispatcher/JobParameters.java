// Stand-in for Firebase JobDispatcher's JobParameters (the library is not served): handed to
// JobService.onStartJob when the platform starts a job; the plugin reads nothing from it.
package com.firebase.jobdispatcher;

public class JobParameters {
    JobParameters() {
    }
}
