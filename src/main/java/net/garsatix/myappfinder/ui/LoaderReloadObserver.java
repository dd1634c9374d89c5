/*
 * Reloads the loader with id 0 whenever the observed content changes, and rebuilds the status-bar
 * notification along with it. The Handler is created on the constructing thread, so that thread
 * must have a Looper, and changes are delivered there. If no loader is registered, nothing
 * happens.
 */
package net.garsatix.myappfinder.ui;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.ContentObserver;
import android.os.Handler;

public class LoaderReloadObserver extends ContentObserver {
    private final LoaderManager loaderManager;

    public LoaderReloadObserver(LoaderManager loaderManager) {
        super(new Handler());
        this.loaderManager = loaderManager;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Loader loader = loaderManager.getLoader(0);
        if (loader != null) {
            loader.forceLoad();

            AppsOnStatusNotifier.refreshNotification(loader.getContext());
        }
    }
}
