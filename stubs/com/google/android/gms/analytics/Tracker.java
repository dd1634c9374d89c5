// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: a sent hit is
// written to android.util.Log (tag "GAv4") and kept in HITS (the latest MAX_HITS) for tests to read.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final int MAX_HITS = 100;
    /** The latest hits sent by any tracker, oldest first. */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<String, String>(hit);
        if (trackingId != null) {
            fields.put("&tid", trackingId);
        }
        Map<String, String> copy = Collections.unmodifiableMap(fields);
        Log.i("GAv4", "hit: " + copy);
        synchronized (HITS) {
            HITS.add(copy);
            while (HITS.size() > MAX_HITS) {
                HITS.remove(0);
            }
        }
    }

    /** Only noted; nothing is reported here. */
    public void enableExceptionReporting(boolean enabled) {
        Log.i("GAv4", "exception reporting " + (enabled ? "on" : "off"));
    }
}
