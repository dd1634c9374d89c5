// Stand-in for the support library's android.support.v7.preference.CheckBoxPreference: the framework
// android.preference.CheckBoxPreference.
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.preference.CheckBoxPreference implements Preference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
