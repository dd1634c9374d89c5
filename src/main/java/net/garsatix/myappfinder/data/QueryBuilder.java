package net.garsatix.myappfinder.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one table's selection step by step. Each where clause is parenthesised and ANDed with the
 * others; mapped columns are rewritten in the projection of query.
 */
public class QueryBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();
    private final Map<String, String> projectionMap = new HashMap<>();

    public QueryBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty selection adds nothing.
     */
    public QueryBuilder where(String clause, String[] args) {
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append("(").append(clause).append(")");
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public QueryBuilder mapToTable(String column, String table) {
        projectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    public QueryBuilder map(String column, String expression) {
        projectionMap.put(column, expression + " AS " + column);
        return this;
    }

    private String[] mapColumns(String[] columns) {
        if (columns == null) {
            return null;
        }
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String target = projectionMap.get(columns[i]);
            mapped[i] = target == null ? columns[i] : target;
        }
        return mapped;
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(table, mapColumns(columns), selection.toString(), getSelectionArgs(),
                null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection.toString(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection.toString(), getSelectionArgs());
    }
}
