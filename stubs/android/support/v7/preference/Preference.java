// Stand-in for the support library's android.support.v7.preference.Preference (short member names as the
// project calls them): an interface that this package's subclasses of the framework preferences
// implement, so the framework PreferenceFragment can inflate and show them. Its members hand on to
// the framework preference that implements it.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public interface Preference {

    private android.preference.Preference framework() {
        return (android.preference.Preference) this;
    }

    /** getKey */
    default String C() {
        return framework().getKey();
    }

    /** getContext */
    default Context H() {
        return framework().getContext();
    }

    /** getSharedPreferences */
    default SharedPreferences I() {
        return framework().getSharedPreferences();
    }

    /** setEnabled */
    default void a(boolean enabled) {
        framework().setEnabled(enabled);
    }

    /** setOnPreferenceChangeListener */
    default void a(c_2 listener) {
        framework().setOnPreferenceChangeListener(listener == null ? null
                : (p, newValue) -> listener.a(this, newValue));
    }

    /** setOnPreferenceClickListener */
    default void a(d_2 listener) {
        framework().setOnPreferenceClickListener(listener == null ? null : p -> listener.a(this));
    }

    /** OnPreferenceChangeListener */
    interface c_2 {
        boolean a(Preference preference, Object newValue);
    }

    /** OnPreferenceClickListener */
    interface d_2 {
        boolean a(Preference preference);
    }
}
