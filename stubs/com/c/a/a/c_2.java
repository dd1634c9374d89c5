// Stand-in for android-priority-jobqueue's Job (obfuscated name com.c.a.a.c_2): run by com.c.a.a.e_2.
package com.c.a.a;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public abstract class c_2 {
    final g_2 params;
    final Set<String> tags = new HashSet<String>();
    volatile Context context;
    int runCount;

    protected c_2(g_2 params) {
        this.params = params;
    }

    /** onAdded(): called on the job thread before the first run. */
    protected abstract void g();

    /** onRun(). */
    public abstract void f() throws Throwable;

    /** onCancel(): the job will not run (again). */
    protected abstract void e();

    /** shouldReRunOnThrowable(error, runCount, maxRunCount). */
    protected abstract i a(Throwable error, int runCount, int maxRunCount);

    /** getApplicationContext(): set by the job manager when the job is added, else null. */
    public Context k() {
        return context;
    }
}
