// Stand-in for the support library's FragmentActivity (obfuscated name android.support.v4.a.j): a plain
// framework Activity. The project's fragments are framework fragments, so getFragmentManager() serves them.
package android.support.v4.a;

import android.app.Activity;

public class j extends Activity {
}
