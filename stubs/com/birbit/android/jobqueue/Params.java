// Stand-in for android-priority-jobqueue's com.birbit.android.jobqueue.Params.
package com.birbit.android.jobqueue;

public class Params {
    final int priority;
    /**
     * Recorded only; JobManager never reads either flag.
     */
    boolean requiresNetwork;
    boolean persistent;

    public Params(int priority) {
        this.priority = priority;
    }

    public Params requireNetwork() {
        requiresNetwork = true;
        return this;
    }

    public Params persist() {
        persistent = true;
        return this;
    }
}
