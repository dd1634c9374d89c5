// Stand-in for AppCompat's AppCompatActivity (obfuscated name android.support.v7.app.e_2): uses the
// framework action bar. The theme must have no window action bar so that setActionBar(toolbar) works.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v7.widget.Toolbar;

public class e_2 extends android.support.v4.a.j {

    /** setSupportActionBar: the toolbar becomes the framework action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }

    /** getSupportActionBar: the framework action bar in a wrapper, or null when there is none. */
    public a_2 g() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }

    public a_2 getSupportActionBar() {
        return g();
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }
}
