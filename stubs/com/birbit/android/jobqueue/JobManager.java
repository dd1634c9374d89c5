// Stand-in for android-priority-jobqueue's com.birbit.android.jobqueue.JobManager: a small in-memory
// queue. One worker thread runs each added job (onAdded first); a job that throws is asked whether to run
// again and is retried after the backoff it returns, or cancelled. Nothing is persisted across processes.
package com.birbit.android.jobqueue;

import android.content.Context;

import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JobManager {
    /** Runs allowed per job, counting the first (the library's default retry limit). */
    public static final int MAX_RUN_COUNT = 20;

    private final Context context;
    private final CustomLogger logger;
    private final Set<Job> pending = new LinkedHashSet<Job>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "job-queue");
        thread.setDaemon(true);
        return thread;
    });
    private Job running;

    public JobManager(Context context, Configuration config) {
        this.context = context == null ? null : context.getApplicationContext();
        this.logger = config == null ? null : config.logger;
    }

    /**
     * Params are ignored: jobs run one at a time, in the order they were added, on a single
     * thread, with no priority or network check. The library uses prioritised consumers.
     */
    public void addJobInBackground(final Job job) {
        job.context = context;
        synchronized (this) {
            pending.add(job);
        }
        worker.execute(() -> run(job));
    }

    /** Pending jobs that match no longer run; each gets onCancel. */
    public List<Job> cancelJobs(TagConstraint constraint, String... tags) {
        List<Job> cancelled = remove(constraint, tags);
        for (Job job : cancelled) {
            job.onCancel();
        }
        return cancelled;
    }

    /** Matched now, onCancel and callback on the job thread. */
    public void cancelJobsInBackground(final CancelCallback callback, TagConstraint constraint, String... tags) {
        final List<Job> cancelled = remove(constraint, tags);
        worker.execute(() -> {
            for (Job job : cancelled) {
                job.onCancel();
            }
            if (callback != null) {
                callback.onCancelled(cancelled);
            }
        });
    }

    /** Drops every pending job (without onCancel). */
    public synchronized void clear() {
        pending.clear();
        notifyAll();
    }

    /** For tests: waits up to ms until no job is pending or running; true when idle. */
    public synchronized boolean awaitIdle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!pending.isEmpty() || running != null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /** Called with the jobs a background cancel removed. */
    public interface CancelCallback {
        /**
         * Takes a plain list here, where the library passes a CancelResult.
         */
        void onCancelled(List<Job> cancelledJobs);
    }

    private synchronized boolean isPending(Job job) {
        return pending.contains(job);
    }

    private synchronized List<Job> remove(TagConstraint constraint, String[] tags) {
        List<Job> removed = new ArrayList<Job>();
        for (Job job : pending) {
            if (constraint.matches(job.tags, tags == null ? new String[0] : tags)) {
                removed.add(job);
            }
        }
        pending.removeAll(removed);
        notifyAll();
        return removed;
    }

    private synchronized void setRunning(Job job) {
        running = job;
        notifyAll();
    }

    private void run(final Job job) {
        if (!isPending(job)) {
            return;
        }
        setRunning(job);
        try {
            if (job.runCount++ == 0) {
                job.onAdded();
            }
            job.onRun();
            synchronized (this) {
                pending.remove(job);
            }
        } catch (Throwable t) {
            if (logger != null) {
                logger.e(t, "error in job %s, run %d", job, job.runCount);
            }
            RetryConstraint retry = job.runCount < MAX_RUN_COUNT ? job.shouldReRunOnThrowable(t, job.runCount, MAX_RUN_COUNT) : RetryConstraint.CANCEL;
            boolean again;
            boolean dropped;
            synchronized (this) {
                again = retry != null && retry.retry && pending.contains(job);
                dropped = !again && pending.remove(job);
            }
            if (again) {
                worker.schedule(() -> run(job), retry.delayMs, TimeUnit.MILLISECONDS);
            } else if (dropped) {
                job.onCancel();
            }
        } finally {
            setRunning(null);
        }
    }
}
