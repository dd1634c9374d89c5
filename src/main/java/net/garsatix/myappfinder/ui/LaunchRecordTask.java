/*
 * Records that a component was launched, as a Runnable whose provider writes happen on whatever
 * thread runs it. It writes a hit value to the component's row and appends a launch-history row
 * stamped with the current time in milliseconds. When built with an index row id, it also writes a
 * hit value to that row.
 */
package net.garsatix.myappfinder.ui;

import android.content.ContentValues;
import android.content.Context;

import java.util.Calendar;

import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HitsContract;
import net.garsatix.myappfinder.provider.LaunchHistoryTable;

import timber.log.Timber;

public class LaunchRecordTask implements Runnable {
    private final Context context;
    private final String componentId;
    private final long indexRowId;

    /**
     * -1 means no index row, so the third write is skipped.
     */
    public LaunchRecordTask(Context context, String componentId) {
        this(context, componentId, -1L);
    }

    public LaunchRecordTask(Context context, String componentId, long indexRowId) {
        this.context = context;
        this.componentId = componentId;
        this.indexRowId = indexRowId;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("component_hit", 1);
        context.getContentResolver().update(ComponentsContract.buildComponentUri(componentId),
                values, null, null);

        values = new ContentValues();
        values.put("component_id", componentId);
        values.put("launch_created_at", Calendar.getInstance().getTimeInMillis());
        context.getContentResolver().insert(LaunchHistoryTable.CONTENT_URI, values);

        if (indexRowId > -1L) {
            values = new ContentValues();
            values.put("index_hit", 1);
            context.getContentResolver().update(HitsContract.uriFromId(indexRowId),
                    values, null, null);
        }

        Timber.d("run: %s", componentId);
    }
}
