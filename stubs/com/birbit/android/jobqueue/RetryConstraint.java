// Stand-in for android-priority-jobqueue's com.birbit.android.jobqueue.RetryConstraint.
package com.birbit.android.jobqueue;

public class RetryConstraint {
    /** Do not run the job again. */
    public static final RetryConstraint CANCEL = new RetryConstraint(false, 0L);

    final boolean retry;
    final long delayMs;

    /**
     * Private here; the library's RetryConstraint(boolean) constructor is public.
     */
    private RetryConstraint(boolean retry, long delayMs) {
        this.retry = retry;
        this.delayMs = delayMs;
    }

    /** Retry after initial * 2^(runCount - 1) ms. */
    public static RetryConstraint createExponentialBackoff(int runCount, long initialBackOffMs) {
        return new RetryConstraint(true, initialBackOffMs * (long) Math.pow(2, Math.max(0, runCount - 1)));
    }
}
