// Stand-in for the support library's android.support.v7.preference.ListPreference: the framework
// android.preference.ListPreference with the short member names the project calls.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference implements Preference {

    public ListPreference(Context context) {
        super(context);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setEntries */
    public void a(CharSequence[] entries) {
        setEntries(entries);
    }

    /** setEntryValues */
    public void b(CharSequence[] entryValues) {
        setEntryValues(entryValues);
    }

    /** getValue */
    public String p() {
        return getValue();
    }

    /** setValue */
    public void a(String value) {
        setValue(value);
    }

    @Override
    public String C() {
        return getKey();
    }

    @Override
    public Context H() {
        return getContext();
    }

    @Override
    public SharedPreferences I() {
        return getSharedPreferences();
    }

    @Override
    public void a(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void a(c_2 listener) {
        setOnPreferenceChangeListener(PreferenceListeners.change(this, listener));
    }

    @Override
    public void a(d_2 listener) {
        setOnPreferenceClickListener(PreferenceListeners.click(this, listener));
    }
}
