/*
 * Adapts the raw loader callbacks to a CursorAdapter. A finished load swaps the cursor in through
 * applyCursor, which subclasses may override. A reset swaps in null so the adapter lets go of the
 * old cursor. Subclasses still create the loader.
 */
package net.garsatix.myappfinder.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    private CursorAdapter adapter;

    public CursorLoaderCallbacks(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        applyCursor(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }
}
