package net.garsatix.myappfinder.provider;

import android.net.Uri;

/**
 * Special provider URIs: RESET deletes the whole database, and a "silent" query parameter marks a
 * change that need not be synced to the network.
 */
public class ProviderUris {
    public static final Uri RESET = Uri.parse("content://net.garsatix.myappfinder/reset");

    public static boolean isSilent(Uri uri) {
        return uri.getBooleanQueryParameter("silent", false);
    }
}
