// Stand-in for the logging.core Logger helper (no such package is served): hands on to timber.log.Timber.
package logging.core;

import timber.log.Timber;

public final class Logger {
    private Logger() {
    }

    public static void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
