// Stand-in for the support library's android.support.v7.preference.Preference: an interface that this
// package's subclasses of the framework preferences implement, so the framework PreferenceFragment can
// inflate and show them. The framework preference that implements it supplies its members.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public interface Preference {

    String getKey();

    Context getContext();

    SharedPreferences getSharedPreferences();

    void setEnabled(boolean enabled);

    /** A framework listener whose callback gets this package's preference. */
    interface OnPreferenceChangeListener extends android.preference.Preference.OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);

        @Override
        default boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
            // A framework preference that does not implement this interface fails this cast with a
            // ClassCastException, a case the support listener never meets.
            return onPreferenceChange((Preference) preference, newValue);
        }
    }

    /** A framework listener whose callback gets this package's preference. */
    interface OnPreferenceClickListener extends android.preference.Preference.OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);

        @Override
        default boolean onPreferenceClick(android.preference.Preference preference) {
            return onPreferenceClick((Preference) preference);
        }
    }
}
