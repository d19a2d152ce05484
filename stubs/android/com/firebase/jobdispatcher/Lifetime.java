// Stand-in for Firebase JobDispatcher's Lifetime (the library is not served): FOREVER jobs are
// persisted across reboots.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 1;

    private Lifetime() {
    }
}
