package net.garsatix.myappfinder.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * URIs of the launches table (_id, component_id, launch_created_at).
 */
public class LaunchHistoryTable {
    public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.myappfinder/launches");

    public static Uri uriFromId(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
