package net.garsatix.myappfinder.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables. Times are milliseconds since the epoch.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "myappfinder.db";
    private static final int DATABASE_VERSION = 1;
    private static final String NOW_MILLIS = "(CAST(strftime('%s','now') AS INTEGER) * 1000)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE components ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "component_id TEXT NOT NULL UNIQUE,"
                + "component_package TEXT,"
                + "component_activity TEXT,"
                + "component_icon_id INTEGER DEFAULT 0,"
                + "component_ip_icon_id INTEGER,"
                + "component_label TEXT,"
                + "component_index_text TEXT,"
                + "component_full_index_text TEXT,"
                + "component_is_system INTEGER DEFAULT 0,"
                + "component_created_at INTEGER,"
                + "component_updated_at INTEGER,"
                + "component_launched_at INTEGER,"
                + "component_hit INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE tags ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "component_id TEXT NOT NULL,"
                + "tag_name TEXT NOT NULL,"
                + "tag_created_at INTEGER,"
                + "UNIQUE (component_id, tag_name))");
        db.execSQL("CREATE TABLE launches ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "component_id TEXT NOT NULL,"
                + "launch_created_at INTEGER)");
        db.execSQL("CREATE TABLE component_indices ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "index_component_row_id INTEGER NOT NULL,"
                + "index_name TEXT NOT NULL,"
                + "index_component_hit INTEGER DEFAULT 0,"
                + "index_hit INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE hidden_components ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "component_id TEXT NOT NULL UNIQUE,"
                + "component_package TEXT,"
                + "component_activity TEXT,"
                + "component_label TEXT,"
                + "component_icon_id INTEGER DEFAULT 0,"
                + "component_is_system INTEGER DEFAULT 0,"
                + "hidden_component_created_at INTEGER DEFAULT " + NOW_MILLIS + ")");
        db.execSQL("CREATE TABLE icons ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "icon_component_id TEXT NOT NULL,"
                + "icon_icon_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
