/*
 * Builds the JobManager with a logger that routes job-queue messages to Timber. Debug logging is
 * reported as off. Errors that carry an exception are logged at info level, except SQLite
 * unique-constraint failures, which are dropped.
 */
package net.garsatix.myappfinder.io;

import android.database.sqlite.SQLiteConstraintException;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;

import net.garsatix.myappfinder.App;

import timber.log.Timber;

/**
 * Holds one shared JobManager instance, built on the first getInstance call and reused on every later
 * call.
 */
public class DiskCacheHolder {
    private static JobManager instance;

    public static JobManager getInstance() {
        if (instance == null) {
            Configuration config = new Configuration.Builder(App.getInstance())
                    .customLogger(new CustomLogger() {
                        @Override
                        public boolean isDebugEnabled() {
                            // Reports debug as disabled, so the queue is told not to produce debug
                            // output.
                            return false;
                        }

                        @Override
                        public void d(String message, Object... args) {
                            Timber.d(message, args);
                        }

                        @Override
                        public void e(String message, Object... args) {
                            Timber.e(message, args);
                        }

                        @Override
                        public void e(Throwable throwable, String message, Object... args) {
                            // Duplicate-row failures are silenced entirely, and every other
                            // exception is logged at info rather than error level.
                            if (!isUniqueConstraintViolation(throwable)) {
                                Timber.i(throwable, message, args);
                            }
                        }

                        // Matches only on the message prefix SQLite produces, e.g. "UNIQUE
                        // constraint failed: t.c". A null message or a different constraint type
                        // returns false.
                        private boolean isUniqueConstraintViolation(Throwable throwable) {
                            return throwable instanceof SQLiteConstraintException
                                    && throwable.getMessage() != null
                                    && throwable.getMessage().startsWith("UNIQUE constraint failed:");
                        }
                    })
                    .build();
            // Uses the App singleton as its context, so App must already exist before the first
            // call.
            instance = new JobManager(App.getInstance(), config);
        }

        return instance;
    }
}
