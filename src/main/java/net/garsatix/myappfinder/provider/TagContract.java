package net.garsatix.myappfinder.provider;

import android.net.Uri;

/**
 * URIs of components joined with their tags (components_with_tag), read by the indexer.
 */
public class TagContract {
    public static final Uri COMPONENTS_URI = Uri.parse("content://net.garsatix.myappfinder/components_with_tag");

    public static Uri buildComponentUri(String componentId) {
        return COMPONENTS_URI.buildUpon().appendPath(componentId).build();
    }
}
