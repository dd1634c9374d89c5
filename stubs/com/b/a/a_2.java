// Stand-in for Crashlytics' Crashlytics (obfuscated name com.b.a.a_2): log lines and exceptions go to
// android.util.Log; log lines also to the in-memory LOG list (latest MAX_ENTRIES) for tests to read.
package com.b.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {
    public static final int MAX_ENTRIES = 64;
    /** Logged lines as "priority/tag: message", oldest first. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private static a_2 instance;

    public a_2() {
        synchronized (a_2.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    /** getInstance(). */
    public static synchronized a_2 e() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** log(priority, tag, message). */
    public static void a(int priority, String tag, String message) {
        String safeTag = tag == null ? "CrashlyticsCore" : tag;
        Log.println(priority, safeTag, message == null ? "" : message);
        add(LOG, priority + "/" + safeTag + ": " + message);
    }

    /** logException(throwable). */
    public static void a(Throwable throwable) {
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
