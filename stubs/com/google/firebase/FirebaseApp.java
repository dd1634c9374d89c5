// Stand-in for Firebase's FirebaseApp: only keeps the application Context the other Firebase stand-ins use.
// Without an explicit initializeApp it takes the running Application (ActivityThread.currentApplication()).
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static Context context;

    private FirebaseApp() {
    }

    /**
     * Returns nothing; the library's initializeApp returns the FirebaseApp.
     */
    public static synchronized void initializeApp(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /** The application Context; throws IllegalStateException when there is none. */
    public static synchronized Context applicationContext() {
        Context result = context != null ? context : ActivityThread.currentApplication();
        if (result == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return result;
    }
}
