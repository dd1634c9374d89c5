// Stand-in for Fabric's Fabric (obfuscated name b.a.a.a.c_2): with(context, kits) only logs the kits;
// there is no crash-report service here.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class c_2 {
    private static c_2 instance;

    /** with(context, kits...). */
    public static synchronized c_2 a(Context context, Object... kits) {
        if (instance == null) {
            instance = new c_2();
            Log.d("Fabric", "Initializing Fabric with kits " + Arrays.asList(kits));
        }
        return instance;
    }
}
