// Stand-in for the support library's android.support.v7.preference.Preference (short member names as the
// project calls them): an interface that this package's subclasses of the framework preferences
// implement, so the framework PreferenceFragment can inflate and show them.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public interface Preference {

    /** getKey */
    String C();

    /** getContext */
    Context H();

    /** getSharedPreferences */
    SharedPreferences I();

    /** setEnabled */
    void a(boolean enabled);

    /** setOnPreferenceChangeListener */
    void a(c_2 listener);

    /** setOnPreferenceClickListener */
    void a(d_2 listener);

    /** OnPreferenceChangeListener */
    interface c_2 {
        boolean a(Preference preference, Object newValue);
    }

    /** OnPreferenceClickListener */
    interface d_2 {
        boolean a(Preference preference);
    }
}
