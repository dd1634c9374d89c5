// Stand-in for Fabric's Fabric (obfuscated name b.a.a.a.c_2): with(context, kits) only records the kits;
// there is no crash-report service here.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class c_2 {
    private static c_2 instance;

    private final Context context;
    private final List<Object> kits;

    private c_2(Context context, List<Object> kits) {
        this.context = context;
        this.kits = kits;
    }

    /** with(context, kits...). */
    public static synchronized c_2 a(Context context, Object... kits) {
        if (instance == null) {
            instance = new c_2(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    Collections.unmodifiableList(Arrays.asList(kits)));
            Log.d("Fabric", "Initializing Fabric with kits " + instance.kits);
        }
        return instance;
    }

    public List<Object> getKits() {
        return kits;
    }

    public Context getContext() {
        return context;
    }
}
