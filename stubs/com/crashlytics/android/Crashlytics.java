// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics: log lines and exceptions go to
// android.util.Log; log lines also to the in-memory LOG list (latest MAX_ENTRIES) for tests to read.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
    public static final int MAX_ENTRIES = 64;
    /** Logged lines as "priority/tag: message", oldest first. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private static Crashlytics instance;

    public Crashlytics() {
        synchronized (Crashlytics.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void log(int priority, String tag, String message) {
        String safeTag = tag == null ? "CrashlyticsCore" : tag;
        Log.println(priority, safeTag, message == null ? "" : message);
        add(LOG, priority + "/" + safeTag + ": " + message);
    }

    /**
     * Only written to logcat at warn level and never kept in LOG; Crashlytics records it as a
     * non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.w("CrashlyticsCore", "Crashlytics logged exception", throwable);
    }

    private static <T> void add(List<T> list, T entry) {
        synchronized (list) {
            list.add(entry);
            while (list.size() > MAX_ENTRIES) {
                list.remove(0);
            }
        }
    }
}
