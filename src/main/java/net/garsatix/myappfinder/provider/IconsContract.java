package net.garsatix.myappfinder.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * URIs of the icons table, the icon pack's drawable id per component.
 */
public class IconsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.myappfinder/icons");

    public static Uri uriFromId(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
