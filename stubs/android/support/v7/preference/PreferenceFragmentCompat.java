// Stand-in for the support library's android.support.v7.preference.PreferenceFragmentCompat: the framework
// android.preference.PreferenceFragment, which calls onCreatePreferences after its own onCreate and hands
// clicks on this package's preferences to onPreferenceTreeClick(Preference).
package android.support.v7.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * Unlike the support library class, which builds on a support Fragment, this one is a framework
 * fragment.
 */
public abstract class PreferenceFragmentCompat extends PreferenceFragment {

    public static final String ARG_PREFERENCE_ROOT =
            "android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        onCreatePreferences(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen,
            android.preference.Preference preference) {
        if (preference instanceof Preference) {
            return onPreferenceTreeClick((Preference) preference);
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(getPreferenceScreen(),
                (android.preference.Preference) preference);
    }
}
