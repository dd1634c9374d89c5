package net.garsatix.myappfinder.provider;

import android.net.Uri;

/**
 * Index rows joined with their components, for searching by index_name.
 */
public class ComponentIndicesComponentsTable {
    public static final String TABLE_NAME = "component_indices INNER JOIN components"
            + " ON component_indices.index_component_row_id = components._id";
    public static final Uri CONTENT_URI = Uri.parse("content://net.garsatix.myappfinder/component_indices_components");
}
