// Stand-in for Timber's Timber (obfuscated name e.a.a_2): hands on to timber.log.Timber.
// Levels a..e are v, d, i, w, e; the (throwable, message, args) form is given for a, c, d (the ones called).
package e.a;

import timber.log.Timber;

public class a_2 {
    private a_2() {
    }

    /** verbose. */
    public static void a(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void a(Throwable t, String message, Object... args) {
        Timber.v(t, message, args);
    }

    /** debug. */
    public static void b(String message, Object... args) {
        Timber.d(message, args);
    }

    /** info. */
    public static void c(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void c(Throwable t, String message, Object... args) {
        Timber.i(t, message, args);
    }

    /** warn. */
    public static void d(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void d(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    /** error. */
    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    /** plant(tree). */
    public static void a(a_3 tree) {
        Timber.plant(tree);
    }

    /** Timber's Tree: a real timber.log.Timber.Tree whose log is a(priority, tag, message, t). */
    public abstract static class a_3 extends Timber.Tree {
        protected abstract void a(int priority, String tag, String message, Throwable t);

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            a(priority, tag, message, t);
        }
    }
}
