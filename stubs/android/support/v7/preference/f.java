// Stand-in for the support library's PreferenceFragmentCompat (obfuscated name
// android.support.v7.preference.f): the framework android.preference.PreferenceFragment, whose lifecycle
// calls are handed to the short-named hooks a subclass overrides (each hook's super call runs the
// framework's own step).
package android.support.v7.preference;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

public abstract class f extends PreferenceFragment {

    public static final String ARG_PREFERENCE_ROOT =
            "android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    /** onCreate: the framework step, then onCreatePreferences. */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        a(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    /** onCreatePreferences */
    public abstract void a(Bundle savedInstanceState, String rootKey);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        y();
    }

    /** onDestroy */
    public void y() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen,
            android.preference.Preference preference) {
        if (preference instanceof Preference) {
            return a((Preference) preference);
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    /** onPreferenceTreeClick */
    public boolean a(Preference preference) {
        return super.onPreferenceTreeClick(getPreferenceScreen(),
                (android.preference.Preference) preference);
    }

    /** addPreferencesFromResource */
    public void e(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    /** findPreference; the preference must be one of this package's stand-ins. */
    public Preference a(CharSequence key) {
        return (Preference) findPreference(key);
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }

    /** getActivity */
    public final android.support.v4.a.j m() {
        return (android.support.v4.a.j) getActivity();
    }

    /** getResources */
    public final Resources n() {
        return getResources();
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
