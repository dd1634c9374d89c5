// Stand-in for android-priority-jobqueue's TagConstraint (obfuscated name com.c.a.a.k).
package com.c.a.a;

import java.util.Set;

public enum k {
    /** A job matches when it carries every given tag (so any job matches no tags). */
    ALL,
    /** A job matches when it carries at least one of the given tags. */
    ANY;

    boolean matches(Set<String> jobTags, String[] tags) {
        for (String tag : tags) {
            boolean has = jobTags.contains(tag);
            if (this == ALL && !has) return false;
            if (this == ANY && has) return true;
        }
        return this == ALL;
    }
}
