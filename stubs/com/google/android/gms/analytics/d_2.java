// Stand-in for Google Analytics' HitBuilders (obfuscated name com.google.android.gms.analytics.d_2): builders
// of hit maps with the Measurement Protocol keys.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
    private d_2() {
    }

    /** HitBuilders.EventBuilder. */
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a_2() {
            hit.put("&t", "event");
        }

        /** setCategory. */
        public a_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** setAction. */
        public a_2 b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** setLabel. */
        public a_2 c(String label) {
            hit.put("&el", label);
            return this;
        }

        /** build. */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    /** HitBuilders.TimingBuilder. */
    public static class d_3 {
        private final Map<String, String> hit = new HashMap<String, String>();

        public d_3() {
            hit.put("&t", "timing");
        }

        /** setCategory. */
        public d_3 a(String category) {
            hit.put("&utc", category);
            return this;
        }

        /** setVariable. */
        public d_3 b(String variable) {
            hit.put("&utv", variable);
            return this;
        }

        /** setValue(milliseconds). */
        public d_3 a(long value) {
            hit.put("&utt", Long.toString(value));
            return this;
        }

        /** build. */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
