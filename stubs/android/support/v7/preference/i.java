// Stand-in for the support library's PreferenceManager (obfuscated name android.support.v7.preference.i):
// the default shared preferences come from the framework android.preference.PreferenceManager.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class i {

    /** getDefaultSharedPreferences */
    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
