// Stand-in for Play services' com.google.android.gms.tasks.Task: completed once through
// setResult / setException; listeners run on the completing thread, or at once when already complete.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<OnCompleteListener<T>>();
    private boolean complete;
    private Exception exception;

    /**
     * The value is dropped; this Task has no getResult.
     */
    public void setResult(T value) {
        finish(null);
    }

    public void setException(Exception error) {
        finish(error);
    }

    private void finish(Exception error) {
        List<OnCompleteListener<T>> toCall;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = error;
            toCall = new ArrayList<OnCompleteListener<T>>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : toCall) {
            listener.onComplete(this);
        }
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        // Called at once on this thread; the library posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
