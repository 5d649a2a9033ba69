// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks, not served here);
// only already-completed tasks are made (Task.forResult), as the Firebase stand-ins need.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A completed task. Listeners are called on the main thread, as Play services does.
 */
public class Task<TResult> {
    private final TResult result;
    private final boolean successful;

    private Task(TResult result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, true);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
