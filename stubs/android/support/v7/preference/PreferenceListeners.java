// Part of the android.support.v7.preference stand-ins: turns their listener types into the framework
// preference listeners.
package android.support.v7.preference;

final class PreferenceListeners {

    private PreferenceListeners() {
    }

    static android.preference.Preference.OnPreferenceChangeListener change(
            final Preference preference, final Preference.c_2 listener) {
        if (listener == null) {
            return null;
        }
        return new android.preference.Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(android.preference.Preference p, Object newValue) {
                return listener.a(preference, newValue);
            }
        };
    }

    static android.preference.Preference.OnPreferenceClickListener click(
            final Preference preference, final Preference.d_2 listener) {
        if (listener == null) {
            return null;
        }
        return new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(android.preference.Preference p) {
                return listener.a(preference);
            }
        };
    }
}
