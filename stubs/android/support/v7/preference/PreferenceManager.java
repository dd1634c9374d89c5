// Stand-in for the support library's android.support.v7.preference.PreferenceManager: the default shared
// preferences come from the framework android.preference.PreferenceManager.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
