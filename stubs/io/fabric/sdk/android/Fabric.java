// Stand-in for Fabric's io.fabric.sdk.android.Fabric: with(context, kits) only logs the kits;
// there is no crash-report service here.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
            Log.d("Fabric", "Initializing Fabric with kits " + Arrays.asList(kits));
        }
        return instance;
    }
}
