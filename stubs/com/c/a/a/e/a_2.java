// Stand-in for android-priority-jobqueue's CustomLogger (obfuscated name com.c.a.a.e.a_2).
package com.c.a.a.e;

public interface a_2 {
    /** isDebugEnabled(). */
    boolean a();

    /** d(text, args). */
    void a(String text, Object... args);

    /** e(text, args). */
    void b(String text, Object... args);

    /** e(throwable, text, args). */
    void a(Throwable t, String text, Object... args);
}
