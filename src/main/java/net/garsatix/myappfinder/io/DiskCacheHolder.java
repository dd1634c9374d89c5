package net.garsatix.myappfinder.io;

import android.database.sqlite.SQLiteConstraintException;

import com.c.a.a.e_2;

import net.garsatix.myappfinder.App;

import timber.log.Timber;

/**
 * Holds one shared e_2 instance, built on the first getInstance call and reused on every later
 * call.
 */
public class DiskCacheHolder {
    private static e_2 instance;

    public static e_2 getInstance() {
        if (instance == null) {
            com.c.a.a.b.a_2 config = new com.c.a.a.b.a_2.a_3(App.getInstance())
                    .a(new com.c.a.a.e.a_2() {
                        @Override
                        public boolean a() {
                            return false;
                        }

                        @Override
                        public void a(String message, Object... args) {
                            Timber.d(message, args);
                        }

                        @Override
                        public void b(String message, Object... args) {
                            Timber.e(message, args);
                        }

                        @Override
                        public void a(Throwable throwable, String message, Object... args) {
                            // Unique-constraint failures stop here; every other throwable is
                            // forwarded with its message and arguments.
                            if (!isUniqueConstraintViolation(throwable)) {
                                Timber.i(throwable, message, args);
                            }
                        }

                        // Matching is by message prefix, so only SQLite UNIQUE violations are
                        // dropped. NOT NULL failures, other constraint failures and exceptions
                        // with a null message still go through.
                        private boolean isUniqueConstraintViolation(Throwable throwable) {
                            return throwable instanceof SQLiteConstraintException
                                    && throwable.getMessage() != null
                                    && throwable.getMessage().startsWith("UNIQUE constraint failed:");
                        }
                    })
                    .a();
            instance = new e_2(App.getInstance(), config);
        }

        return instance;
    }
}
