// Stand-in for Firebase JobDispatcher's Constraint (the library is not served): flags that
// GooglePlayDriver turns into the platform's JobInfo requirements.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_UNMETERED_NETWORK = 1;

    private Constraint() {
    }
}
