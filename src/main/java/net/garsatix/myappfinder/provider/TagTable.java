package net.garsatix.myappfinder.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * URIs of the tags table (_id, component_id, tag_name, tag_created_at).
 */
public class TagTable {
    public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.myappfinder/tags");

    public static Uri uriFromId(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static long idFromUri(Uri uri) {
        return ContentUris.parseId(uri);
    }
}
