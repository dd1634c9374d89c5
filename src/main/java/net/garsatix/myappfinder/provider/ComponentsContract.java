package net.garsatix.myappfinder.provider;

import android.net.Uri;

/**
 * URIs of the components table. A component id ("package/activity" or a web-app URL) is kept as
 * one encoded path segment.
 */
public class ComponentsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.myappfinder/components");

    public static Uri buildComponentUri(String componentId) {
        return CONTENT_URI.buildUpon().appendPath(componentId).build();
    }

    public static Uri tagsUri(String componentId) {
        return buildComponentUri(componentId).buildUpon().appendPath("tags").build();
    }

    public static Uri tagUri(String componentId, long tagId) {
        return tagsUri(componentId).buildUpon().appendPath(String.valueOf(tagId)).build();
    }

    public static String componentIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static String tagIdFromUri(Uri uri) {
        return uri.getPathSegments().get(3);
    }
}
