/*
 * Shows the hidden components stored under HiddenComponentsContract in a cursor-backed list,
 * newest first, and lets the user launch or unhide each one. onActivityCreated connects three
 * parts: the adapter with its action listener, a CursorLoader with id 0 that fills the adapter,
 * and a content observer on the contract URI that reloads through the LoaderManager. onDestroy
 * unregisters the observer. Tapping an item launches it, and if the component no longer resolves
 * or fails to start, its hidden row is deleted. Unhiding deletes the row and requests a sync for
 * the package on a worker thread. Both paths take the row out of the list through removeAt, which
 * queues the removal notice on the adapter.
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
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.model.HiddenAppItem;
import net.garsatix.myappfinder.provider.HiddenComponentsContract;
import net.garsatix.myappfinder.service.ComponentSyncService;
import net.garsatix.myappfinder.ui.adapter.HiddenComponentAdapter;

import util.log.Logger;

public class HiddenComponentsFragment extends ResultListFragment {

    private HiddenLoaderCallbacks loaderCallbacks;
    private HiddenComponentAdapter hiddenComponentsAdapter;
    /**
     * Registered in onActivityCreated and nulled in onDestroy after unregistering. The null check
     * lets onDestroy run safely even if registration never happened.
     */
    private LoaderReloadObserver componentObserver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        this.hiddenComponentsAdapter = new HiddenComponentAdapter(activity,
                new HiddenComponentsAdapterListener(activity));
        setItems(hiddenComponentsAdapter);

        loaderCallbacks = new HiddenLoaderCallbacks(hiddenComponentsAdapter);
        LoaderManager manager = getLoaderManager();
        // initLoader reuses an existing loader with id 0 if one exists, so recreating the view
        // does not start a second query.
        manager.initLoader(0, null, loaderCallbacks);

        this.componentObserver = new LoaderReloadObserver(manager);
        // Passing true for notifyForDescendants means changes on URIs below CONTENT_URI also fire
        // the observer, not only changes on CONTENT_URI itself.
        activity.getContentResolver().registerContentObserver(HiddenComponentsContract.CONTENT_URI, true,
                componentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (componentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(componentObserver);
            componentObserver = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here rather than in onActivityCreated because it needs the fragment's view to exist.
        setEmptyText(R.string.no_hidden_apps);
    }

    private class HiddenLoaderCallbacks extends CursorLoaderCallbacks {

        private final String sortOrder;

        public HiddenLoaderCallbacks(CursorAdapter cursorAdapter) {
            super(cursorAdapter);
            // Builds the order clause "hidden_component_created_at DESC" once per callbacks
            // instance, and every query from onCreateLoader reuses it.
            this.sortOrder = String.format("%s DESC", "hidden_component_created_at");
        }

        @Override
        public void onLoadFinished(Loader loader, Object cursor) {
            super.onLoadFinished(loader, cursor);
            // Runs after super has handed the cursor to the adapter, so the count is the new one.
            // An empty result shows the no_hidden_apps text.
            setEmptyVisible(hiddenComponentsAdapter.getCount() < 1);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Activity activity = getActivity();

            // Null selection and selection arguments mean every row comes back, limited to the
            // HiddenAppItem.COLUMNS projection.
            return new CursorLoader(activity,
                    HiddenComponentsContract.CONTENT_URI, HiddenAppItem.COLUMNS,
                    null, null,
                    sortOrder);
        }
    }

    private class HiddenComponentsAdapterListener extends AppActionPresenter<HiddenAppItem>
            implements HiddenComponentAdapter.HiddenComponentListener {
        public HiddenComponentsAdapterListener(Context context) {
            super(context);
        }

        /**
         * Runs on a new thread. removeAt only queues the list notice, and the provider delete
         * changes data under CONTENT_URI, which the registered observer is watching.
         */
        private void deleteHiddenComponent(final Context context, final int position, final String componentId) {

            Thread deleteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    removeAt(position);
                    context.getContentResolver().delete(HiddenComponentsContract.buildComponentUri(componentId),
                            null, null);
                }
            });
            deleteThread.start();
        }

        @Override
        public void onMenuRequested(View item, View target) {
            // The adapter position comes from the row view itself, so it follows the list's
            // current layout rather than the view's index on screen.
            int position = getRecyclerView().getChildAdapterPosition(item);
            hiddenComponentsAdapter.showItemMenu(target, position);
        }

        @Override
        public void onItemTapped(ViewGroup item, View menuTarget) {
            final Context context = item.getContext();
            final int position = getRecyclerView().getChildAdapterPosition(item);
            // getItem hands back the adapter's cursor moved to that position. A position of -1,
            // which getChildAdapterPosition returns for a view it cannot place, leaves the cursor
            // before its first row. A reload can also have closed the cursor. Any of these cases
            // ends the tap here.
            Cursor cursor = (Cursor) hiddenComponentsAdapter.getItem(position);
            if (cursor.isBeforeFirst() || cursor.isAfterLast() || cursor.isClosed()) {
                Logger.warn("wrong cursor onItemClick");
                return;
            }

            final HiddenAppItem launchItem = hiddenComponentsAdapter.readComponent(cursor);
            final String componentId = launchItem.getComponentId();
            Intent launchIntent = MainActivity
                    .createLaunchIntent(launchItem.getPackageName(), launchItem.getActivityName());
            // Resolving first catches components that were removed while they were hidden, before
            // startActivity is tried.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(launchIntent, 0);
            if (resolveInfo == null) {
                // 이미 삭제된 component인 경우
                deleteHiddenComponent(context, position, componentId);
            } else {

                try {
                    context.startActivity(launchIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.error(e, "start activity error: %s", componentId);
                    // A failed start is treated the same as a component that no longer resolves:
                    // the hidden row is dropped.
                    deleteHiddenComponent(context, position, componentId);
                    return;
                }

                // Analytics events are sent only after a successful start. The "_hidden_apps"
                // label sets these launches apart from launches made elsewhere.
                Analytics.trackEvent(R.string.t_cate_ui_action, R.string.t_action_button_press,
                        R.string.t_label_component_list_item);
                Analytics.trackEvent("launch", componentId, "_hidden_apps");
            }
        }

        /**
         * This hook, hideAt and onProRequired from AppActionPresenter all have empty bodies on
         * this screen, so calls to them change nothing.
         */
        @Override
        protected void startUninstall(Intent intent) {
            // nothing
        }

        @Override
        protected void hideAt(int position) {
            // nothing
        }

        @Override
        protected void removeAt(final int position) {
            // notifyItemRemoved is not called here. It is wrapped in the adapter's pending
            // callback, so the removal is announced only when the adapter runs that callback. The
            // final position is captured for the Runnable.
            getAdapter().setPendingCallback(new Runnable() {
                @Override
                public void run() {
                    getAdapter().notifyItemRemoved(position);
                }
            });
        }

        @Override
        protected void onProRequired() {
            // nothing
        }

        @Override
        public void onUnhideRequested(final ViewGroup item, View v) {
            final int position = getRecyclerView().getChildAdapterPosition(item);
            Cursor cursor = (Cursor) hiddenComponentsAdapter.getItem(position);
            // A cursor before its first row means the position matched no row, so nothing is
            // unhidden.
            if (cursor.isBeforeFirst()) {
                return;
            }

            final HiddenAppItem hiddenItem = hiddenComponentsAdapter.readComponent(cursor);
            final String componentId = hiddenItem.getComponentId();
            final String packageName = hiddenItem.getPackageName();
            // The list removal is queued on the calling thread first. Only the provider delete and
            // the sync request go to the worker thread.
            removeAt(position);
            // Taken here: once the screen is left, getActivity() is null on the worker thread.
            final Activity activity = getActivity();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentResolver resolver = activity.getContentResolver();
                    resolver.delete(HiddenComponentsContract.buildComponentUri(componentId), null, null); // DB 삭제
                    ComponentSyncService.requestSync(activity, packageName); // sync 문의
                }
            });
            thread.start();
        }
    }
}
