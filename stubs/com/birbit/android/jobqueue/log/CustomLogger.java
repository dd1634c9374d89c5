// Stand-in for android-priority-jobqueue's com.birbit.android.jobqueue.log.CustomLogger.
package com.birbit.android.jobqueue.log;

public interface CustomLogger {
    boolean isDebugEnabled();

    void d(String text, Object... args);

    void e(String text, Object... args);

    void e(Throwable t, String text, Object... args);
}
