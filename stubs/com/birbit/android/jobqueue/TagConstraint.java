// Stand-in for android-priority-jobqueue's com.birbit.android.jobqueue.TagConstraint.
package com.birbit.android.jobqueue;

import java.util.Set;

public enum TagConstraint {
    /** A job matches when it carries every given tag (so any job matches no tags). */
    ALL;

    boolean matches(Set<String> jobTags, String[] tags) {
        for (String tag : tags) {
            if (!jobTags.contains(tag)) return false;
        }
        return true;
    }
}
