// Stand-in for the common.base BaseActivity helper (no such package is served): an android.app.Activity that
// sets the layout given to its constructor (0 = none) in onCreate.
package common.base;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    private final int layoutRes;

    public BaseActivity(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
    }
}
