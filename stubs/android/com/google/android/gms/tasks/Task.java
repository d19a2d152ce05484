// Stand-in for Google Play services' Task (Play services is not on the host): a task that has
// already succeeded with its result, so a success listener is called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
