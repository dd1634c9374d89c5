// Stand-in for android-priority-jobqueue's com.birbit.android.jobqueue.Job: run by JobManager.
package com.birbit.android.jobqueue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public abstract class Job {
    final Params params;
    /**
     * Always empty here, because this Params takes no tags, unlike the library's addTags.
     */
    final Set<String> tags = new HashSet<String>();
    volatile Context context;
    int runCount;

    protected Job(Params params) {
        this.params = params;
    }

    /** Called on the job thread before the first run. */
    protected abstract void onAdded();

    public abstract void onRun() throws Throwable;

    /** The job will not run (again). */
    protected abstract void onCancel();

    protected abstract RetryConstraint shouldReRunOnThrowable(Throwable error, int runCount, int maxRunCount);

    /** Set by the job manager when the job is added, else null. */
    public Context getApplicationContext() {
        return context;
    }
}
