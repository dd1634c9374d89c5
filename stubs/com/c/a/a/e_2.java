// Stand-in for android-priority-jobqueue's JobManager (obfuscated name com.c.a.a.e_2): a small in-memory
// queue. One worker thread runs each added job (onAdded first); a job that throws is asked whether to run
// again and is retried after the backoff it returns, or cancelled. Nothing is persisted across processes.
package com.c.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class e_2 {
    /** Runs allowed per job, counting the first (the library's default retry limit). */
    public static final int MAX_RUN_COUNT = 20;

    private final Context context;
    private final com.c.a.a.e.a_2 logger;
    private final Set<c_2> pending = new LinkedHashSet<c_2>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "job-queue");
        thread.setDaemon(true);
        return thread;
    });
    private c_2 running;

    public e_2(Context context, com.c.a.a.b.a_2 config) {
        this.context = context == null ? null : context.getApplicationContext();
        this.logger = config == null ? null : config.logger;
    }

    /** addJobInBackground(job). */
    public void b(final c_2 job) {
        job.context = context;
        synchronized (this) {
            pending.add(job);
        }
        worker.execute(() -> run(job));
    }

    /** cancelJobs(constraint, tags): pending jobs that match no longer run; each gets onCancel. */
    public List<c_2> a(k constraint, String... tags) {
        List<c_2> cancelled = remove(constraint, tags);
        for (c_2 job : cancelled) {
            job.e();
        }
        return cancelled;
    }

    /** cancelJobsInBackground(callback, constraint, tags): matched now, onCancel and callback on the job thread. */
    public void a(final CancelCallback callback, k constraint, String... tags) {
        final List<c_2> cancelled = remove(constraint, tags);
        worker.execute(() -> {
            for (c_2 job : cancelled) {
                job.e();
            }
            if (callback != null) {
                callback.onCancelled(cancelled);
            }
        });
    }

    /** clear(): drops every pending job (without onCancel). */
    public synchronized void b() {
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
        void onCancelled(List<c_2> cancelledJobs);
    }

    private synchronized boolean isPending(c_2 job) {
        return pending.contains(job);
    }

    private synchronized List<c_2> remove(k constraint, String[] tags) {
        List<c_2> removed = new ArrayList<c_2>();
        for (c_2 job : pending) {
            if (constraint.matches(job.tags, tags == null ? new String[0] : tags)) {
                removed.add(job);
            }
        }
        pending.removeAll(removed);
        notifyAll();
        return removed;
    }

    private synchronized void setRunning(c_2 job) {
        running = job;
        notifyAll();
    }

    private void run(final c_2 job) {
        if (!isPending(job)) {
            return;
        }
        setRunning(job);
        try {
            if (job.runCount++ == 0) {
                job.g();
            }
            job.f();
            synchronized (this) {
                pending.remove(job);
            }
        } catch (Throwable t) {
            if (logger != null) {
                logger.a(t, "error in job %s, run %d", job, job.runCount);
            }
            i retry = job.runCount < MAX_RUN_COUNT ? job.a(t, job.runCount, MAX_RUN_COUNT) : i.b;
            boolean again;
            boolean dropped;
            synchronized (this) {
                again = retry != null && retry.retry && pending.contains(job);
                dropped = !again && pending.remove(job);
            }
            if (again) {
                worker.schedule(() -> run(job), retry.delayMs, TimeUnit.MILLISECONDS);
            } else if (dropped) {
                job.e();
            }
        } finally {
            setRunning(null);
        }
    }
}
