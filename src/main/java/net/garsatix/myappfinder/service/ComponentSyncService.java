/*
 * An IntentService that keeps the components provider in step with installed launcher activities.
 * Static request methods start it with an int "action" extra and an optional "package_name" extra.
 * onHandleIntent sends UPLOAD to paged tag-upload jobs, REMOVE to deleting a package's rows, and
 * any other action to syncComponents. syncComponents bulk-inserts everything on a first
 * whole-device run with empty tables; otherwise it diffs the launcher query against stored ids and
 * applies update, insert and delete operations in one batch before starting indexing. The static
 * lastSyncTime is mirrored in the "component_sync" preferences and gates syncIfStale.
 */
package net.garsatix.myappfinder.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;
import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.job.TagSyncTask;
import net.garsatix.myappfinder.icon.IconPackApplier;
import net.garsatix.myappfinder.icon.pack.IconPackEntry;
import net.garsatix.myappfinder.io.DiskCacheHolder;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HiddenComponentsContract;
import net.garsatix.myappfinder.provider.LaunchHistoryTable;
import net.garsatix.myappfinder.ui.MainActivity;
import net.garsatix.myappfinder.ui.SettingsFragment;

public class ComponentSyncService extends IntentService {

    public ComponentSyncService() {
        super(ComponentSyncService.class.getName());
    }

    /**
     * Read from preferences when the class is initialised, which calls App.getInstance(), so the
     * App instance must exist before any static member here is touched.
     */
    private static long lastSyncTime = getPrefs().getLong("last_sync_time", 0L);

    private static Intent createIntent(Context context, String packageName, int action) {
        Intent intent = new Intent(context, ComponentSyncService.class);
        intent.putExtra("package_name", packageName);
        intent.putExtra("action", action);
        return intent;
    }

    /**
     * Returns stored component ids. With no package, only rows with a non-empty component_package
     * are returned; with a package, only that package's rows. A null cursor yields an empty set.
     */
    private Set<String> queryComponentIds(ContentResolver resolver, String packageName) {
        Set<String> ids = new HashSet<>();
        Cursor cursor = null;
        try {
            String where = "component_package != \"\"";
            String[] params = null;
            if (!TextUtils.isEmpty(packageName)) {
                where = String.format("%s=?", "component_package");
                params = new String[] { packageName };
            }
            cursor = resolver.query(
                    ComponentsContract.CONTENT_URI,
                    new String[] {"component_id"},
                    where, params, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Zero is older than any seven-day anchor, so the next syncIfStale call will force a sync.
     */
    public static void resetLastSyncTime() {
        setLastSyncTime(0L);
    }

    /**
     * Updates the in-memory value immediately; apply() writes the preference asynchronously.
     */
    private static void setLastSyncTime(long last) {
        lastSyncTime = last;
        getPrefs().edit()
                .putLong("last_sync_time", lastSyncTime)
                .apply();
    }

    /**
     * Sends the whole list as one batch to the app's provider authority. Failures are only logged,
     * so callers continue as if the batch had been applied.
     */
    private void applyOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> operations) {
        if (!operations.isEmpty()) {
            try {
                Calendar.getInstance().getTimeInMillis();
                resolver.applyBatch("net.garsatix.myappfinder", operations);
            } catch (RemoteException e) {
                Timber.i(e, "Apply batch Remote ERROR");
            } catch (OperationApplicationException e) {
                Timber.i(e, "Apply batch Operation ERROR");
            }
        }
    }

    /**
     * First-run path: inserts every component at once with fresh timestamps and a popularity seed.
     * With a 300-line popular list, the top package has score 300, so launched_at becomes time+300
     * and hit becomes tier (300+99)/100 = 3. Unlisted packages get launched_at = time and hit 0.
     */
    private void insertComponents(ContentResolver resolver, List<AppComponent> components) {
        long time = Calendar.getInstance().getTimeInMillis();
        PopularAppRanker ranker = new PopularAppRanker(getApplicationContext());

        List<ContentValues> valueList = new ArrayList<>();
        for (AppComponent c : components) {
            // The app's own launcher entry is never stored.
            if ("net.garsatix.myappfinder".equals(c.getPackageName())) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("component_id", c.getComponentId());
            values.put("component_package", c.getPackageName());
            values.put("component_activity", c.getActivityName());
            values.put("component_icon_id", c.getIconResId());
            values.put("component_label", c.getLabel());
            values.put("component_index_text", c.getIndexText());
            values.put("component_is_system", isSystemPackage(c.getPackageName()));
            // Full index text starts empty for new rows; the update path below never sets it, so
            // existing values are kept.
            values.put("component_full_index_text", "");
            values.put("component_created_at", time);
            values.put("component_updated_at", time);
            // Start with popularity score as initial launch weight
            int popularity = ranker.getPopularityScore(c.getPackageName());
            if (popularity > 0) {
                values.put("component_launched_at", time + popularity);
                values.put("component_hit", ranker.getTierForRank(popularity));
            } else {
                values.put("component_launched_at", time);
                values.put("component_hit", 0);
            }
            valueList.add(values);
        }
        ContentValues[] valuesArray = valueList.toArray(new ContentValues[valueList.size()]);
        long start = Calendar.getInstance().getTimeInMillis();
        Timber.v("bulk insert start: %d", valuesArray.length);
        int inserted = resolver.bulkInsert(ComponentsContract.CONTENT_URI, valuesArray);
        long elapsed = Calendar.getInstance().getTimeInMillis() - start;
        Timber.v("bulk inserted count: %d, run time: %d", inserted, elapsed);
        valueList.clear();

        // With a null package, reportSyncEvent sends one "installed" event per distinct package in
        // the list.
        reportSyncEvent(null, null, components);
        // Indexing starts only after the bulk insert has returned, so the index service sees the
        // new rows.
        startService(new Intent(getApplicationContext(), ComponentIndexService.class));
    }

    /**
     * Despite the name, this sends UPLOAD, which queues tag-sync jobs for all launchable
     * components and does not touch the components table.
     */
    public static void requestFullSync(Context context) {
        Intent intent = new Intent(context, ComponentSyncService.class);
        intent.putExtra("action", Action.UPLOAD);
        context.startService(intent);
    }

    public static void requestSync(Context context, String packageName) {
        context.startService(createIntent(context, packageName, Action.ADD));
    }

    /**
     * Removes all component and hidden rows for the package in one batch. If that package was the
     * active icon pack, the pack is re-applied with null and an empty IconPackEntry is published.
     */
    private void handleUninstall(String packageName) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(ComponentsContract.CONTENT_URI)
                        .withSelection(
                                "component_package=?",
                                new String[] { packageName })
                        .build());
        operations.add(ContentProviderOperation.newDelete(HiddenComponentsContract.CONTENT_URI)
                        .withSelection(
                                "component_package=?",
                                new String[] { packageName })
                        .build());
        applyOperations(getContentResolver(), operations);

        if (packageName.equals(AppSettings.getInstance().getIconPackPackage())) {
            new IconPackApplier(getApplicationContext()).call(null);
            MainActivity.getStore().publish(new IconPackEntry());
        }

        Analytics.trackEvent("app", "uninstall", packageName);
    }

    /**
     * Diff sync for one package, or for the whole device when packageName is null or empty.
     */
    private void syncComponents(String packageName, int action) {
        Context context = getApplicationContext();
        ContentResolver resolver = getContentResolver();
        List<AppComponent> cpnts = ComponentQuery.queryLaunchableComponentsForPackage(context, packageName);
        Set<String> cpntIds = queryComponentIds(resolver, packageName);
        Set<String> hiddenCpntIds = ComponentQuery.queryHiddenComponentIds(context, packageName);
        // Bulk insert is chosen only for a whole-device sync when both the stored and hidden
        // tables are empty; any stored or hidden row forces the diff path.
        boolean isInsertMode = TextUtils.isEmpty(packageName) && cpntIds.isEmpty() && hiddenCpntIds.isEmpty();

        if (isInsertMode) {
            insertComponents(resolver, cpnts);
        } else {
            // Only UPDATE refreshes updated_at on existing rows; ADD rewrites their fields but
            // leaves the timestamp.
            boolean isUpdateMode = (action == Action.UPDATE);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            long time = Calendar.getInstance().getTimeInMillis();
            List<AppComponent> newComponents = new ArrayList<>();
            for (AppComponent c : cpnts) {
                if ("net.garsatix.myappfinder".equals(c.getPackageName())) {
                    continue;
                }
                String cpntId = c.getComponentId();
                // Hidden activities are skipped. Each one removed from the set here still exists,
                // so the ids left afterwards belong to activities that are gone and are deleted
                // below.
                if (hiddenCpntIds.contains(cpntId)) {
                    hiddenCpntIds.remove(cpntId);
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("component_id", c.getComponentId());
                values.put("component_package", c.getPackageName());
                values.put("component_activity", c.getActivityName());
                values.put("component_icon_id", c.getIconResId());
                values.put("component_label", c.getLabel());
                values.put("component_index_text", c.getIndexText());
                values.put("component_is_system", isSystemPackage(c.getPackageName()));
                // Rows already stored are updated in place by id; new ones are inserted with all
                // timestamps set to now and launch weight starting at now.
                if (cpntIds.contains(cpntId)) {
                    if (isUpdateMode) {
                        values.put("component_updated_at", time);
                    }
                    operations.add(ContentProviderOperation.newUpdate(ComponentsContract.buildComponentUri(cpntId))
                            .withValues(values).build());
                } else {
                    newComponents.add(c);
                    values.put("component_full_index_text", "");
                    values.put("component_created_at", time);
                    values.put("component_updated_at", time);
                    values.put("component_launched_at", time);
                    operations.add(ContentProviderOperation.newInsert(ComponentsContract.CONTENT_URI)
                            .withValues(values).build());
                }
                // Removing each seen id leaves only stored ids with no matching activity, which
                // the next block deletes.
                cpntIds.remove(cpntId);
            }
            if (!cpntIds.isEmpty()) {
                for (String id : cpntIds) {
                    Uri uri = ComponentsContract.buildComponentUri(id);
                    operations.add(ContentProviderOperation.newDelete(uri).build());
                }
            }
            if (!hiddenCpntIds.isEmpty()) {
                for (String id : hiddenCpntIds) {
                    Uri uri = HiddenComponentsContract.buildComponentUri(id);
                    operations.add(ContentProviderOperation.newDelete(uri).build());
                }
            }
            applyOperations(resolver, operations);
            // Leftover stored ids count as removed, so a package sync that deleted any row reports
            // "uninstall" ahead of "install".
            reportSyncEvent(packageName, cpntIds, newComponents);
            // A whole-device sync reindexes everything and prunes launch history older than three
            // months. A package sync indexes only that package's components.
            if (TextUtils.isEmpty(packageName)) {
                startService(new Intent(context, ComponentIndexService.class));
                Calendar anchor = Calendar.getInstance();
                anchor.add(Calendar.MONTH, -3);
                getContentResolver().delete(LaunchHistoryTable.CONTENT_URI,
                        String.format("%s<?", "launch_created_at"),
                        new String[] { anchor.getTimeInMillis() + "" });
            } else {
                // Starts indexing for every queried component, including hidden ones and the app's
                // own, which were skipped above.
                for(AppComponent c : cpnts) {
                    ComponentIndexService.startIndex(context, c.getComponentId());
                }
            }
            // Tag sync runs only for a package sync that added components and only when default
            // tags are enabled.
            if (!TextUtils.isEmpty(packageName) && !newComponents.isEmpty() && isIndexingEnabled()) {
                DiskCacheHolder.getInstance().addJobInBackground(new TagSyncTask(newComponents));
            }
            // An update to the package of the active icon pack re-applies that pack so changed
            // icons are used.
            if (isUpdateMode && !TextUtils.isEmpty(packageName) &&
                    packageName.equals(AppSettings.getInstance().getIconPackPackage())) {
                Timber.d("Appied icon pack updated!");
                new IconPackApplier(getApplicationContext()).call(packageName);
                MainActivity.getStore().publish(new IconPackEntry());
            }
        }
    }

    /**
     * With a package: reports uninstall if any row was removed, else install if any was added,
     * else nothing; removed must be non-null in this case. Without a package, it sends one
     * "installed" event for each distinct package prefix of the added component ids. Errors while
     * collecting are ignored, and events go out for whatever was collected.
     */
    private void reportSyncEvent(String packageName, Set<String> removed, List<AppComponent> added) {
        if (!TextUtils.isEmpty(packageName)) {
            if (!removed.isEmpty()) {
                Analytics.trackEvent("app", "uninstall", packageName);
            } else if (!added.isEmpty()) {
                Analytics.trackEvent("app", "install", packageName);
            }
            return;
        }
        Set<String> packages = new HashSet<>();
        try {
            for (AppComponent component : added) {
                String[] split = component.getComponentId().split("/");
                packages.add(split[0]);
            }
        } catch (Exception e) {
        }
        for (String pkg : packages) {
            Analytics.trackEvent("app", "installed", pkg);
        }
    }

    /**
     * Cancels and clears every queued job, then queues TagSyncTask jobs over at most 100
     * components each. Example: 250 components give slices [0,100), [100,200) and [200,250). The
     * slices are subList views over the same list.
     */
    private void uploadAllComponents() {
        Context context = getApplicationContext();
        if (context != null) {
            // Upload all components.
            final int PAGE_SIZE = 100;  // MAX page size
            List<AppComponent> components = ComponentQuery.queryLaunchableComponents(context);
            if (!components.isEmpty()) {
                int size = components.size();
                JobManager jobManager = DiskCacheHolder.getInstance();

                jobManager.cancelJobs(TagConstraint.ALL, new String[0]);

                jobManager.clear();
                if (size <= PAGE_SIZE) {
                    jobManager.addJobInBackground(new TagSyncTask(components));
                } else {
                    for(int start = 0; start < size; start += PAGE_SIZE) {
                        int end = Math.min(start + PAGE_SIZE, size);
                        Timber.d("start: %d, end: %d", start, end);
                        jobManager.addJobInBackground(new TagSyncTask(components.subList(start, end)));
                    }
                }
            }
        }
    }

    /**
     * Codes carried in the "action" extra; a missing extra is read as ADD.
     */
    private static class Action {
        static final int ADD = 0;
        static final int UPLOAD = 10;
        static final int REMOVE = 3;
        static final int UPDATE = 2;

        private Action() {
        }
    }

    /**
     * Forces a sync when the last one is more than seven days old or has never happened (zero).
     */
    public static void syncIfStale(Context context) {
        Calendar anchor = Calendar.getInstance();
        anchor.add(Calendar.DATE, -7);
        long base = anchor.getTimeInMillis();
        if (lastSyncTime < base) {
            forceSync(context);
        }
    }

    public static void requestUninstall(Context context, String packageName) {
        context.startService(createIntent(context, packageName, Action.REMOVE));
    }

    /**
     * FLAG_SYSTEM has the value 1, so the masked test against 1 checks that bit. An unknown
     * package is reported as non-system.
     */
    private boolean isSystemPackage(String packageName) {
        PackageManager pm = getPackageManager();
        boolean systemPackage = true;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            systemPackage = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            systemPackage = false;
        }
        return systemPackage;
    }

    /**
     * The time is stored before the service starts, so repeated calls within seven days don't
     * re-trigger syncIfStale. The intent carries no extras, so it runs as an ADD whole-device
     * sync.
     */
    public static void forceSync(Context context) {
        setLastSyncTime(Calendar.getInstance().getTimeInMillis());
        context.startService(new Intent(context, ComponentSyncService.class));
    }

    public static void requestUpdate(Context context, String packageName) {
        context.startService(createIntent(context, packageName, Action.UPDATE));
    }

    private boolean isIndexingEnabled() {
        return SettingsFragment.isDefaultTagEnabled(getApplicationContext());
    }

    private static SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences("component_sync",
                Context.MODE_PRIVATE);
    }

    /**
     * IntentService runs this on its worker thread, handling one intent at a time, so syncs never
     * overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        int action = intent.getIntExtra("action", Action.ADD);
        if (action == Action.UPLOAD) {
            uploadAllComponents();
        } else {
            String packageName = intent.getStringExtra("package_name");
            if (action == Action.REMOVE) {
                handleUninstall(packageName);
            } else {
                syncComponents(packageName, action);
            }
        }
    }
}
