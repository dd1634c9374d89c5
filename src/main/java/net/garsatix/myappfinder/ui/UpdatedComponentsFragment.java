/*
 * Lists components whose updated time is later than their created time, newest first, and lets the
 * user launch or act on each row. onActivityCreated connects a change binder, a click handler and
 * a cursor adapter. It registers a content observer on the components URI and starts loader 0.
 * Creating the loader stores the current time as "last_seen_at", and getLastSeenAt reads that
 * value back. The binder is paused and resumed with the fragment, and its cache is restored again
 * if the default locale changed while the fragment was paused.
 */
package net.garsatix.myappfinder.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.Calendar;
import java.util.Locale;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.RecentChangeBinder;
import net.garsatix.myappfinder.model.RecentAppItem;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.service.ComponentSyncService;
import net.garsatix.myappfinder.ui.adapter.RecentChangeAdapter;

import timber.log.Timber;

public class UpdatedComponentsFragment extends ResultListFragment
        implements RecentChangeBinder.CacheListener {

    private RecentChangeAdapter adapter;
    private CursorLoaderCallbacks loaderCallbacks;
    private LoaderReloadObserver contentObserver;
    private RecentChangeBinder recentChangeBinder;
    private ComponentClickHandler clickHandler;
    private Locale lastLocale;

    /**
     * Static, so it can be read without a fragment instance; returns 0 until markSeen has stored a
     * value.
     */
    public static long getLastSeenAt(Context context) {
        return context.getSharedPreferences("updated", Context.MODE_PRIVATE)
                .getLong("last_seen_at", 0);
    }

    /**
     * Stores wall-clock milliseconds; apply() writes to disk in the background, but the in-memory
     * preferences see the new value at once.
     */
    private void markSeen() {
        getActivity()
                .getSharedPreferences("updated", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_seen_at", Calendar.getInstance().getTimeInMillis())
                .apply();
    }

    @Override
    public void onCacheRestored() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        LoaderManager lm = getLoaderManager();
        ContentResolver resolver = activity.getContentResolver();

        // Order matters: the binder and click handler must exist before the adapter that takes
        // them, and the adapter before the loader callbacks that fill it.
        recentChangeBinder = new RecentChangeBinder(activity, this);
        clickHandler = new ComponentClickHandler(activity);
        adapter = new RecentChangeAdapter(activity, clickHandler, recentChangeBinder);
        loaderCallbacks = new CursorLoaderCallbacks(adapter);
        contentObserver = new LoaderReloadObserver(lm);
        // notifyForDescendants is true, so changes to any URI beneath CONTENT_URI also reach the
        // observer.
        resolver.registerContentObserver(ComponentsContract.CONTENT_URI, true, contentObserver);

        setItems(adapter);
        // initLoader reuses an existing loader with id 0 if there is one, so onCreateLoader, and
        // with it markSeen, runs only when a new loader is built.
        lm.initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 is the request code used by startUninstall; resultCode is not checked, so the pending
        // removal is finished even when the uninstall screen was cancelled.
        if (requestCode == 1) {
            clickHandler.finishPendingRemoval();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recentChangeBinder.shutdown();
        // Nulling the field after unregistering keeps a repeated onDestroy from unregistering
        // twice.
        if(contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        recentChangeBinder.pause();
        // Snapshot taken here so onResume can tell whether the locale changed while the fragment
        // was away.
        this.lastLocale = Locale.getDefault();
    }

    @Override
    public void onResume() {
        super.onResume();

        recentChangeBinder.resume();
        // lastLocale is null before the first pause, so the first resume never triggers a cache
        // restore.
        if (lastLocale != null && !Locale.getDefault().equals(lastLocale)) {
            recentChangeBinder.restoreCacheAsync();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(R.string.no_updated_apps);
    }

    private class CursorLoaderCallbacks extends net.garsatix.myappfinder.ui.CursorLoaderCallbacks {

        /**
         * Produces "component_updated_at DESC", putting the most recently updated components
         * first.
         */
        private final String sortOrder = String.format("%s DESC",
                "component_updated_at");

        public CursorLoaderCallbacks(CursorAdapter adapter) {
            super(adapter);
        }

        @Override
        public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
            super.applyCursor(loader, cursor);
            // Shows the empty text when the cursor has zero rows.
            setEmptyVisible(adapter.getCount() < 1);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Records the seen time each time a loader is created, before its query runs.
            markSeen();
            // Only components that changed after they were first recorded
            return new CursorLoader(getActivity(), ComponentsContract.CONTENT_URI,
                    RecentAppItem.COLUMNS,
                    "component_updated_at > component_created_at",
                    null, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Unchecked cast; the loader built in onCreateLoader delivers a Cursor.
            applyCursor(loader, (Cursor) data);
        }
    }

    private class ComponentClickHandler extends AppActionPresenter<RecentAppItem>
            implements RecentChangeAdapter.RecentChangeListener {

        public ComponentClickHandler(Context context) {
            super(context);
        }

        @Override
        protected void onProRequired() {
            ((UpdatedComponentsActivity) getActivity()).purchasePro();
        }

        /**
         * Rows are never hidden here; they leave the list through removeAt or a new cursor.
         */
        @Override
        protected void hideAt(int position) {
            // Do nothing.
        }

        @Override
        protected void startUninstall(Intent intent) {
            // Request code 1 links the uninstall result to finishPendingRemoval in
            // onActivityResult.
            startActivityForResult(intent, 1);
        }

        @Override
        public void onMenuRequested(View v, View menu) {
            // Maps the tapped row view to its adapter position for the menu.
            int position = getRecyclerView().getChildAdapterPosition(v);

            adapter.showItemMenu(menu, position);
        }

        @Override
        public void onItemTapped(final ViewGroup viewGroup, View v) {
            final Context context = viewGroup.getContext();
            int position = getRecyclerView().getChildAdapterPosition(viewGroup);
            Cursor cursor = (Cursor) adapter.getItem(position);

            // A cursor not positioned on a live row cannot be read, so the tap is logged and
            // ignored.
            if (cursor.isBeforeFirst() || cursor.isAfterLast() || cursor.isClosed()) {
                Timber.e("wrong cursor onItemClick");
                return;
            }

            final RecentAppItem item = adapter.readComponent(cursor);
            String componentId = item.getComponentId();
            String packageName = item.getPackageName();
            String activityName = item.getActivityName();
            final long indexRowId = item.getIndexRowId(cursor);
            final Intent intent = MainActivity.createLaunchIntent(packageName, activityName);

            // If no activity resolves the intent, nothing is launched and a sync for that package
            // is requested instead.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                ComponentSyncService.requestSync(context, packageName);
                return;
            }

            // Resolution can succeed and the start still fail; that case gets the same sync
            // fallback.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ComponentSyncService.requestSync(context, packageName);
                Timber.v(ex, "start activity error: %s", componentId);
                return;
            }

            // The launch is recorded on a minimum-priority background thread so the tap does not
            // block the UI thread, and only after the activity started.
            Thread launchTask = new Thread(new LaunchRecordTask(
                    context, componentId, indexRowId));
            launchTask.setPriority(Thread.MIN_PRIORITY);
            launchTask.start();

            Analytics.trackEvent(R.string.t_cate_ui_action, R.string.t_action_button_press,
                    R.string.t_label_component_list_item);
            Analytics.trackEvent("launch", componentId, "_recent_updated_apps");
        }

        @Override
        protected void removeAt(final int position) {
            // The removal animation is deferred: the adapter later runs this callback, which
            // notifies removal at the captured position.
            getAdapter().setPendingCallback(new Runnable() {
                @Override
                public void run() {
                    getAdapter().notifyItemRemoved(position);
                }
            });
        }

    }

}
