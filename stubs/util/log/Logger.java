// Stand-in for the util.log Logger helper (no such package is served): hands on to timber.log.Timber.
package util.log;

import timber.log.Timber;

public final class Logger {
    private Logger() {
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
