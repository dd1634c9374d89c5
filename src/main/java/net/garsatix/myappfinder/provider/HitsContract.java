package net.garsatix.myappfinder.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * URIs of the component_indices table, whose index_hit counts launches through each index row.
 */
public class HitsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.myappfinder/component_indices");

    public static Uri uriFromId(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static long idFromUri(Uri uri) {
        return ContentUris.parseId(uri);
    }
}
