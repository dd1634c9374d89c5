// Stand-in for the support library's android.support.v7.preference.ListPreference: the framework
// android.preference.ListPreference with the short member names the project calls.
package android.support.v7.preference;

import android.content.Context;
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
}
