// Stand-in for Play services' Task (obfuscated name com.google.android.gms.c.e_2): completed once through
// setResult / setException; listeners run on the completing thread, or at once when already complete.
package com.google.android.gms.c;

import java.util.ArrayList;
import java.util.List;

public class e_2<T> {
    private final List<a_2<T>> listeners = new ArrayList<a_2<T>>();
    private boolean complete;
    private Exception exception;

    public void setResult(T value) {
        finish(null);
    }

    public void setException(Exception error) {
        finish(error);
    }

    private void finish(Exception error) {
        List<a_2<T>> toCall;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = error;
            toCall = new ArrayList<a_2<T>>(listeners);
            listeners.clear();
        }
        for (a_2<T> listener : toCall) {
            listener.a(this);
        }
    }

    /** isSuccessful(). */
    public synchronized boolean a() {
        return complete && exception == null;
    }

    /** addOnCompleteListener(listener). */
    public e_2<T> a(a_2<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.a(this);
        return this;
    }
}
