package net.garsatix.myappfinder.provider;

import android.net.Uri;

/**
 * URIs of the hidden_components table, keyed like ComponentsContract.
 */
public class HiddenComponentsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.myappfinder/hidden_components");

    public static Uri buildComponentUri(String componentId) {
        return CONTENT_URI.buildUpon().appendPath(componentId).build();
    }

    public static String componentIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
