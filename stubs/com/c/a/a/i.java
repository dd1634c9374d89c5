// Stand-in for android-priority-jobqueue's RetryConstraint (obfuscated name com.c.a.a.i).
package com.c.a.a;

public class i {
    /** CANCEL: do not run the job again. */
    public static final i b = new i(false, 0L);

    final boolean retry;
    final long delayMs;

    private i(boolean retry, long delayMs) {
        this.retry = retry;
        this.delayMs = delayMs;
    }

    /** createExponentialBackoff(runCount, initialBackOffMs): retry after initial * 2^(runCount - 1) ms. */
    public static i a(int runCount, long initialBackOffMs) {
        return new i(true, initialBackOffMs * (long) Math.pow(2, Math.max(0, runCount - 1)));
    }
}
