// Stand-in for android-priority-jobqueue's TagConstraint (obfuscated name com.c.a.a.k).
package com.c.a.a;

import java.util.Set;

public enum k {
    /** A job matches when it carries every given tag (so any job matches no tags). */
    ALL;

    boolean matches(Set<String> jobTags, String[] tags) {
        for (String tag : tags) {
            if (!jobTags.contains(tag)) return false;
        }
        return true;
    }
}
