// Stand-in for android-priority-jobqueue's Params (obfuscated name com.c.a.a.g_2).
package com.c.a.a;

public class g_2 {
    final int priority;
    boolean requiresNetwork;
    boolean persistent;

    public g_2(int priority) {
        this.priority = priority;
    }

    /** requireNetwork(). */
    public g_2 a() {
        requiresNetwork = true;
        return this;
    }

    /** persist(). */
    public g_2 b() {
        persistent = true;
        return this;
    }
}
