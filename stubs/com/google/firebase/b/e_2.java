// Stand-in for Firebase's FirebaseRemoteConfigSettings (obfuscated name com.google.firebase.b.e_2).
package com.google.firebase.b;

public class e_2 {
    public final boolean developerModeEnabled;

    e_2(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    /** FirebaseRemoteConfigSettings.Builder. */
    public static class a_2 {
        private boolean developerMode;

        /** setDeveloperModeEnabled(enabled). */
        public a_2 a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** build(). */
        public e_2 a() {
            return new e_2(developerMode);
        }
    }
}
