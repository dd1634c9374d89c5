/*
 * Exposes the app's SQLite tables through content URIs and sends a change notification after each
 * write. URI_MATCHER turns a URI into an integer code. query builds its table and filter with
 * buildQuery, while update and delete use buildSelection; in both paths the caller's selection is
 * added after the URI's own filter. insert and the bulk paths run direct SQL for some tables, and
 * the batch writes each run inside one transaction. dbHelper is the only instance state and is
 * replaced when the reset URI is deleted.
 */
package net.garsatix.myappfinder.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Calendar;

import timber.log.Timber;

import net.garsatix.myappfinder.data.QueryBuilder;

public class ApplicationProvider extends ContentProvider {
    private static final String AUTHORITY = "net.garsatix.myappfinder";
    /**
     * These codes are private and serve only as switch keys here. Each just needs to differ from
     * the others and from UriMatcher.NO_MATCH (-1).
     */
    private static final int COMPONENTS = 100;
    private static final int COMPONENTS_W_ID = 101;
    private static final int COMPONENTS_W_LAUNCHS = 102;
    private static final int COMPONENTS_W_TAGS = 103;
    private static final int COMPONENTS_W_TAG = 104;
    private static final int TAGS = 300;
    private static final int TAGS_W_ID = 301;
    private static final int LAUNCHS = 200;
    private static final int COMPONENTS_WITH_INDICES = 400;
    private static final int COMPONENTS_WITH_INDICES_W_COMPONENT = 401;
    private static final int INDICES = 500;
    private static final int INDICES_W_ID = 501;
    private static final int INDICES_COMPONENTS = 600;
    private static final int INDICES_COMPONENTS_W_COMPONENT = 601;
    private static final int HIDDEN_COMPONENTS = 700;
    private static final int HIDDEN_COMPONENTS_W_COMPONENT = 701;
    private static final int ICONS = 800;
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Replaced by resetDatabase, so methods fetch a database from it on each call instead of
     * keeping one.
     */
    private DatabaseHelper dbHelper;

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(
                AUTHORITY, "components", COMPONENTS);
        matcher.addURI(
                AUTHORITY, "components/*", COMPONENTS_W_ID);
        matcher.addURI(
                AUTHORITY, "components/*/launches", COMPONENTS_W_LAUNCHS);
        matcher.addURI(
                AUTHORITY, "components/*/tags", COMPONENTS_W_TAGS);
        matcher.addURI(
                AUTHORITY, "components/*/tags/*", COMPONENTS_W_TAG);
        matcher.addURI(
                AUTHORITY, "launches", LAUNCHS);
        matcher.addURI(
                AUTHORITY, "tags", TAGS);
        matcher.addURI(
                AUTHORITY, "tags/*", TAGS_W_ID);
        matcher.addURI(
                AUTHORITY, "components_with_tag", COMPONENTS_WITH_INDICES);
        matcher.addURI(
                AUTHORITY,
                "components_with_tag/*",
                COMPONENTS_WITH_INDICES_W_COMPONENT);
        matcher.addURI(
                AUTHORITY, "component_indices", INDICES);
        matcher.addURI(
                AUTHORITY, "component_indices/*", INDICES_W_ID);
        matcher.addURI(
                AUTHORITY,
                "component_indices_components",
                INDICES_COMPONENTS);
        matcher.addURI(
                AUTHORITY,
                "component_indices_components/*",
                INDICES_COMPONENTS_W_COMPONENT);
        matcher.addURI(
                AUTHORITY,
                "hidden_components",
                HIDDEN_COMPONENTS);
        matcher.addURI(
                AUTHORITY,
                "hidden_components/*",
                HIDDEN_COMPONENTS_W_COMPONENT);
        matcher.addURI(
                AUTHORITY, "icons", ICONS);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // buildQuery sets the URI's own filter first, and the caller's selection is added through
        // a second where call on the same builder.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int matched = URI_MATCHER.match(uri);
        // Throws UnsupportedOperationException before any SQL runs for codes that buildQuery has
        // no case for, such as ICONS or COMPONENTS_W_TAG.
        QueryBuilder queryBuilder = buildQuery(uri, matched);
        try {
            return queryBuilder
                    .where(selection, selectionArgs)
                    .query(db, projection, sortOrder);
        } catch (IllegalArgumentException e) {
            // Logs the failing selection and rethrows it unchanged, so the caller still sees the
            // IllegalArgumentException.
            Timber.i(e, "query error: %s, %s, %s",
                    selection, selectionArgs, projection);
            throw e;
        }
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        Timber.v("update(uri=%s, values=%s)", uri, values);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int matched = URI_MATCHER.match(uri);
        // A component URI whose values contain component_hit triggers an in-place increment. The
        // given value is ignored: component_hit rises by one and component_launched_at becomes the
        // current time in milliseconds. Other keys in values are not written on this path.
        if (COMPONENTS_W_ID == matched
                && values.containsKey("component_hit")) {
            String componentId = ComponentsContract.componentIdFromUri(uri);
            // Doing the increment inside one UPDATE statement means the old count is never read
            // separately.
            db.execSQL(String.format(
                    "UPDATE %s SET %s = %s + 1, %s = ? WHERE %s = ?",
                    "components",
                    "component_hit",
                    "component_hit",
                    "component_launched_at",
                    "component_id"
            ), new String[] {String.valueOf(Calendar.getInstance().getTimeInMillis()), componentId});

            notifyChange(uri, !ProviderUris.isSilent(uri));

            // Returns 1 even if no row has that component id, because execSQL reports no row
            // count.
            return 1;
        } else if (INDICES_W_ID == matched
                && values.containsKey("index_hit")) {
            // The numeric id is formatted into the SQL with %d, e.g. id 42 yields WHERE _id = 42.
            long indexId = HitsContract.idFromUri(uri);
            db.execSQL(String.format(
                    "UPDATE %s SET %s = %s + 1 WHERE %s = %d",
                    "component_indices",
                    "index_hit",
                    "index_hit",
                    "_id",
                    indexId
            ));

            notifyChange(uri, !ProviderUris.isSilent(uri));

            return 1;
        } else {
            // Any other URI, or values without the hit keys, go through buildSelection. It throws
            // for URIs it has no case for, such as components_with_tag.
            int res = buildSelection(uri)
                    .where(selection, selectionArgs)
                    .update(db, values);

            notifyChange(uri, !ProviderUris.isSilent(uri));

            return res;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Timber.v("insert(uri=%s, values=%s)", uri, values);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri res;
        long id;

        int matched = URI_MATCHER.match(uri);
        boolean notify = !ProviderUris.isSilent(uri);

        switch (matched) {
            case COMPONENTS:
                // insertOrThrow raises SQLException on a constraint failure, so nothing is
                // notified in that case. The returned URI is built from component_id, not from the
                // row id.
                db.insertOrThrow("components", null, values);
                notifyChange(uri, notify);
                res = ComponentsContract.buildComponentUri(
                        values.getAsString("component_id"));

                break;
            case TAGS:
                // A tag the component already has is left as it is, so a batch that repeats one
                // still applies; the tags screen's own URI below still refuses a repeat.
                id = db.insertWithOnConflict("tags", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri, notify);
                // insertWithOnConflict returns -1 when the row is ignored, so the URI then carries
                // -1.
                res = TagTable.uriFromId(id);

                break;
            case COMPONENTS_W_TAGS:
                // The component id from the URI overwrites any component_id in the caller's
                // values, and the caller's ContentValues object is changed in place.
                values.put("component_id",
                        ComponentsContract.componentIdFromUri(uri));
                id = db.insertOrThrow("tags", null, values);
                notifyChange(uri, notify);
                res = TagTable.uriFromId(id);

                break;
            case LAUNCHS:
                id = db.insertOrThrow("launches", null, values);
                notifyChange(uri, notify);
                res = LaunchHistoryTable.uriFromId(id);

                break;
            case INDICES:
                id = db.insertOrThrow("component_indices", null, values);
                notifyChange(uri, notify);
                res = HitsContract.uriFromId(id);

                break;
            case HIDDEN_COMPONENTS:
                // Hiding copies the component's row into hidden_components and then deletes it
                // from components, in that order, so the row is copied before its source goes
                // away.
                String componentId = values.getAsString("component_id");
                // INSERT ... SELECT copies six columns by the same names. If no component has that
                // id, zero rows are copied and no error is raised.
                String sql = String.format(
                        "INSERT INTO %s (%s,%s,%s,%s,%s,%s) " +
                                "SELECT %s,%s,%s,%s,%s,%s FROM %s WHERE %s = ?",
                        "hidden_components",
                        "component_id",
                        "component_package",
                        "component_activity",
                        "component_label",
                        "component_icon_id",
                        "component_is_system",

                        "component_id",
                        "component_package",
                        "component_activity",
                        "component_label",
                        "component_icon_id",
                        "component_is_system",

                        "components",
                        "component_id"
                );

                db.beginTransaction();
                try {
                    db.execSQL(sql, new String[] {componentId});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Goes through this provider's own delete, which matches COMPONENTS_W_ID and sends
                // its own change notification for the component URI.
                delete(ComponentsContract.buildComponentUri(componentId), null, null);
                notifyChange(uri, notify);
                // The hidden URI is returned even when no row was copied.
                res = HiddenComponentsContract.buildComponentUri(componentId);

                break;
            case ICONS:
                id = db.insertOrThrow("icons", null, values);
                notifyChange(uri, notify);
                res = IconsContract.uriFromId(id);

                break;
            default:
                // Codes without an insert case, including NO_MATCH, reject the insert.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return res;
    }

    /**
     * Closes the helper before deleting the database file, then builds a fresh helper for later
     * calls.
     */
    private void resetDatabase() {
        dbHelper.close();
        DatabaseHelper.deleteDatabase(getContext());
        dbHelper = new DatabaseHelper(getContext());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Timber.v("delete(uri=%s)", uri);
        // The reset URI is checked before any matching, so it never reaches buildSelection.
        if (ProviderUris.RESET.equals(uri)) {
            resetDatabase();
            // Sent with false, unlike other writes, which use the URI's isSilent setting.
            notifyChange(uri, false);

            return 1;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The caller's selection is added to the URI's filter. For example, a hidden_components/X
        // URI limits the delete to component_id X.
        int res = buildSelection(uri)
                .where(selection, selectionArgs)
                .delete(db);

        notifyChange(uri, !ProviderUris.isSilent(uri));

        return res;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Three URIs get transactional batch inserts. For those, the result is always the batch
        // size, because a failing row throws instead of being counted. Any other URI falls back to
        // ContentProvider's default, which inserts the values one at a time through insert.
        int ret;
        // Matched by Uri.equals on the whole URI, so a URI that differs in any part, such as an
        // appended query, takes the default path.
        if (HitsContract.CONTENT_URI.equals(uri)) {
            bulkInsertIndices(uri, values);
            ret = values.length;
        } else if (ComponentsContract.CONTENT_URI.equals(uri)) {
            bulkInsertComponents(uri, values);
            ret = values.length;
        } else if (IconsContract.CONTENT_URI.equals(uri)) {
            bulkInsertIcons(uri, values);
            ret = values.length;
        } else {
            ret = super.bulkInsert(uri, values);
        }

        return ret;
    }

    /**
     * All rows run inside one transaction. If any execSQL throws, endTransaction runs without
     * setTransactionSuccessful and every row of the batch is rolled back. The notification is sent
     * only after the commit.
     */
    private void bulkInsertIndices(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean notify = !ProviderUris.isSilent(uri);
        String sql = String.format(
                "INSERT INTO %s (%s,%s,%s,%s) VALUES (?,?,?,?)",
                "component_indices",
                "index_component_row_id",
                "index_name",
                "index_component_hit",
                "index_hit"
        );
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                String[] sqlArgs = new String[4];
                // Longs are bound as their decimal text, e.g. 12 becomes "12".
                sqlArgs[0] = "" + value.getAsLong("index_component_row_id");
                sqlArgs[1] = value.getAsString("index_name");
                sqlArgs[2] = "" + value.getAsLong("index_component_hit");
                sqlArgs[3] = "" + value.getAsLong("index_hit");
                db.execSQL(sql, sqlArgs);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri, notify);
    }

    /**
     * Uses the same one-transaction pattern as bulkInsertIndices. The twelve arguments are bound
     * in the order of the SQL column list, so the two must be changed together.
     */
    private void bulkInsertComponents(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean notify = !ProviderUris.isSilent(uri);
        String sql = String.format(
                "INSERT INTO %s " +
                        "(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                "components",
                "component_id",
                "component_package",
                "component_activity",
                "component_icon_id",
                "component_label",
                "component_index_text",
                "component_is_system",
                "component_full_index_text",
                "component_created_at",
                "component_updated_at",
                "component_launched_at",
                "component_hit"
        );
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // component_is_system must be present. The Boolean is unboxed below, and a null
                // would throw and roll back the batch.
                Boolean system = value.getAsBoolean(
                        "component_is_system");
                String[] sqlArgs = new String[12];
                sqlArgs[0] = value.getAsString("component_id");
                sqlArgs[1] = value.getAsString("component_package");
                sqlArgs[2] = value.getAsString("component_activity");
                sqlArgs[3] = "" + value.getAsInteger("component_icon_id");
                sqlArgs[4] = value.getAsString("component_label");
                sqlArgs[5] = value.getAsString("component_index_text");
                sqlArgs[6] = system ? "1" : "0";
                sqlArgs[7] = value.getAsString("component_full_index_text");
                sqlArgs[8] = "" + value.getAsLong("component_created_at");
                sqlArgs[9] = "" + value.getAsLong("component_updated_at");
                sqlArgs[10] = "" + value.getAsLong("component_launched_at");
                sqlArgs[11] = "" + value.getAsInteger("component_hit");
                db.execSQL(sql, sqlArgs);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri, notify);
    }

    /**
     * Replaces the whole icons table with the batch, then copies each component's icon id onto its
     * component row, all in one transaction.
     */
    private void bulkInsertIcons(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean notify = !ProviderUris.isSilent(uri);
        String sql = String.format(
                "INSERT INTO %s (%s,%s) VALUES (?,?)",
                "icons",
                "icon_component_id",
                "icon_icon_id"
        );
        db.beginTransaction();
        try {
            // Clearing first makes the batch the complete new set, so an empty array leaves icons
            // empty.
            db.execSQL(String.format(
                    "DELETE FROM %s",
                    "icons"
            ));

            for (ContentValues value : values) {
                String[] sqlArgs = new String[2];
                sqlArgs[0] = value.getAsString("icon_component_id");
                sqlArgs[1] = "" + value.getAsInteger("icon_icon_id");
                db.execSQL(sql, sqlArgs);
            }

            // Runs for every component row. The scalar subquery gives the matching icon_icon_id,
            // or NULL when no icon row names that component, so a component missing from the batch
            // loses its previous component_ip_icon_id.
            db.execSQL(String.format(
                    "UPDATE %s SET %s = (SELECT %s FROM %s WHERE %s = %s)",
                    "components",
                    "component_ip_icon_id",
                    "icon_icon_id",
                    "icons",
                    "icon_component_id",
                    "component_id"
            ));

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Notifies the components URI, whose rows were rewritten, rather than the icons URI passed
        // in.
        notifyChange(ComponentsContract.CONTENT_URI, notify);
    }

    /**
     * Maps a matched code to a QueryBuilder that holds the table. For URIs naming one item, it
     * also holds a filter on the id taken from the URI. The id is always passed as a bind
     * argument, never formatted into the SQL.
     */
    private QueryBuilder buildQuery(Uri uri, int matched) {
        QueryBuilder builder = new QueryBuilder();
        String componentId;
        switch (matched) {
            case COMPONENTS:
                builder = builder
                        .table("components");

                break;
            case COMPONENTS_W_LAUNCHS:
                componentId = ComponentsContract.componentIdFromUri(uri);
                builder = builder
                        .table("launches")
                        .where(String.format("%s = ?",
                                "component_id"),
                                new String[] {componentId});

                break;
            case COMPONENTS_W_ID:
                componentId = ComponentsContract.componentIdFromUri(uri);
                builder = builder
                        .table("components")
                        .where(String.format("%s = ?",
                                "component_id"),
                                new String[] {componentId});

                break;
            case COMPONENTS_W_TAGS:
                componentId = ComponentsContract.componentIdFromUri(uri);
                builder = builder
                        .table("tags")
                        .where(String.format("%s = ?",
                                "component_id"),
                                new String[] {componentId});

                break;
            case TAGS:
                builder = builder
                        .table("tags");

                break;
            case TAGS_W_ID:
                // Parsed to a long and turned back into text for binding.
                long id = TagTable.idFromUri(uri);
                builder = builder
                        .table("tags")
                        .where(String.format("%s = ?",
                                "_id"),
                                new String[] {id + ""});

                break;
            case LAUNCHS:
                builder = builder
                        .table("launches");

                break;
            case COMPONENTS_WITH_INDICES:
            case COMPONENTS_WITH_INDICES_W_COMPONENT:
                // The left outer join keeps components that have no tags. tags also has
                // component_id and _id, so the shared column names are mapped to components
                // explicitly. tag_names is a comma-separated GROUP_CONCAT of tag_name, e.g. a
                // component tagged work and mail gives work,mail. It is NULL when the component
                // has no tags.
                builder = builder
                        .table(String.format("%s LEFT OUTER JOIN %s ON %s.%s=%s.%s",
                                "components",
                                "tags",
                                "components",
                                "component_id",
                                "tags",
                                "component_id"))
                        .mapToTable("_id", "components")
                        .mapToTable("component_id", "components")
                        .mapToTable("component_index_text", "components")
                        .mapToTable("component_full_index_text", "components")
                        .map("tag_names", String.format(
                                "GROUP_CONCAT(%s.%s)",
                                "tags",
                                "tag_name"));
                // A single component needs no GROUP BY: GROUP_CONCAT is an aggregate, so its
                // joined rows collapse into one row.
                if (matched == COMPONENTS_WITH_INDICES_W_COMPONENT) {
                    componentId = ComponentsContract.componentIdFromUri(uri);
                    builder = builder
                            .where(String.format("%s.%s = ?", "components", "component_id"),
                                    new String[] {componentId});
                } else {
                    // the selection is wrapped in parentheses, so this closes them to append a GROUP BY
                    builder = builder
                            .where(String.format("1=1) GROUP BY (%s.%s", "components", "component_id"),
                                    new String[0]);
                }

                break;
            case INDICES:
                builder = builder
                        .table("component_indices");

                break;
            case INDICES_COMPONENTS:
                builder = builder
                        .table(ComponentIndicesComponentsTable.TABLE_NAME);

                break;
            case HIDDEN_COMPONENTS:
                builder = builder
                        .table("hidden_components");

                break;
            default:
                // Codes with no case here, such as INDICES_W_ID, HIDDEN_COMPONENTS_W_COMPONENT and
                // ICONS, cannot be queried.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return builder;
    }

    /**
     * Builds the table and URI filter for update and delete. It matches the URI itself instead of
     * taking a code. Its cases differ from buildQuery's: launches per component and the joined
     * views have no case here.
     */
    private QueryBuilder buildSelection(Uri uri) {
        QueryBuilder builder = new QueryBuilder();
        String componentId;
        final int matched = URI_MATCHER.match(uri);
        String searchBy;
        switch (matched) {
            case COMPONENTS:
                builder = builder
                        .table("components");

                break;
            case COMPONENTS_W_ID:
                componentId = ComponentsContract.componentIdFromUri(uri);
                searchBy = String.format("%s = ?", "component_id");
                builder = builder
                        .table("components")
                        .where(searchBy, new String[] {componentId});

                break;
            case TAGS:
                builder = builder
                        .table("tags");

                break;
            case TAGS_W_ID:
                long id = TagTable.idFromUri(uri);
                builder = builder
                        .table("tags")
                        .where(String.format("%s = ?", "_id"), new String[]{id + ""});

                break;
            case COMPONENTS_W_TAGS:
                componentId = ComponentsContract.componentIdFromUri(uri);
                searchBy = String.format("%s = ?", "component_id");
                builder = builder
                        .table("tags")
                        .where(searchBy, new String[]{componentId});

                break;
            case COMPONENTS_W_TAG:
                // Rows are picked by the tag segment's _id alone, and the component segment is not
                // part of the filter.
                String tagId = ComponentsContract.tagIdFromUri(uri);
                searchBy = String.format("%s = ?", "_id");
                builder = builder
                        .table("tags")
                        .where(searchBy, new String[]{tagId});

                break;
            case INDICES:
                builder = builder
                        .table("component_indices");

                break;
            case INDICES_W_ID:
                // Converted to a long and back to a string, so the bound value is the id's plain
                // digits.
                String indexId = String.valueOf(HitsContract.idFromUri(uri));
                searchBy = String.format("%s = ?", "_id");
                builder = builder
                        .table("component_indices")
                        .where(searchBy, new String[] {indexId});

                break;
            case LAUNCHS:
                builder = builder
                        .table("launches");

                break;
            case HIDDEN_COMPONENTS:
                builder = builder
                        .table("hidden_components");

                break;
            case HIDDEN_COMPONENTS_W_COMPONENT:
                componentId = HiddenComponentsContract.componentIdFromUri(uri);
                searchBy = String.format("%s = ?", "component_id");
                builder = builder
                        .table("hidden_components")
                        .where(searchBy, new String[] {componentId});

                break;
            case ICONS:
                builder = builder
                        .table("icons");

                break;
            default:
                // The matched code appears in the message, -1 for a URI that matched no pattern.
                throw new UnsupportedOperationException("Unknown uri for "
                        + matched + ": " + uri);
        }

        return builder;
    }

    /**
     * getContext() can return null, and then no notification is sent. The flag becomes
     * notifyChange's syncToNetwork argument, so registered observers receive the change whether it
     * is true or false.
     */
    private void notifyChange(Uri uri, boolean notify) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null, notify);
        }
    }
}
