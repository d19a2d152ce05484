// Stand-in for Google Play services' OnFailureListener (Play services is not on the host).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
