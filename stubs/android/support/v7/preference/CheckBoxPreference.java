// Stand-in for the support library's android.support.v7.preference.CheckBoxPreference: the framework
// android.preference.CheckBoxPreference with the short member names the project calls.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.preference.CheckBoxPreference implements Preference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setChecked */
    public void e(boolean checked) {
        setChecked(checked);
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
