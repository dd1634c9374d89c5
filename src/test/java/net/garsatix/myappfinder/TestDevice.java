package net.garsatix.myappfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import local.web.TagServer;

import net.garsatix.myappfinder.io.DiskCacheHolder;
import net.garsatix.myappfinder.provider.ComponentIndicesComponentsTable;
import net.garsatix.myappfinder.provider.TagTable;
import net.garsatix.myappfinder.service.ComponentSyncService;
import net.garsatix.myappfinder.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device stand-in for tests and the start: installs launchable apps in Robolectric's package
 * manager and runs the services the app started, as the system would.
 */
public class TestDevice {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with one launcher activity "<pkg>.Main" labelled label. */
    public static void install(String packageName, String label) {
        PackageManager pm = context().getPackageManager();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).addOrUpdateActivity(activity);
        // The MAIN plus LAUNCHER filter is what lets a launcher-intent query resolve the activity;
        // uninstall clears this filter by the same "<pkg>.Main" name.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    /** The titles of the rows the activity's list shows now. */
    public static List<String> shownLabels(Activity activity) {
        // Only rows attached as children now are read, so rows not laid out or scrolled off are
        // missing; a child with no title TextView throws.
        ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            labels.add(title.getText().toString());
        }
        return labels;
    }

    /** The row's values of the given columns, or null when the component has no row at uri. */
    public static String[] row(Uri uri, String componentId, String... columns) {
        // Selects by component_id with a bound argument; only the first matching row is read, and
        // getString(i) follows the order of columns.
        try (Cursor c = context().getContentResolver().query(uri, columns, "component_id = ?",
                new String[] {componentId}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        }
    }

    /** Installs a browser that opens http and https links. */
    public static void installBrowser() {
        install("com.example.browser", "Browser");
        // A second filter on the same Main activity adds VIEW for http and https; CATEGORY_DEFAULT
        // is needed because startActivity adds it to implicit intents.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.browser", "com.example.browser.Main"), filter);
    }

    /** Starts the main screen, runs the sync it asks for and waits until its list has that many rows. */
    public static ActivityController<MainActivity> startMain(int rows) {
        // The last sync time is kept in a static field, which outlives a test.
        ComponentSyncService.resetLastSyncTime();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        // Waits for at least rows rows; the returned controller lets the test pause, resume or
        // destroy the activity later.
        waitFor(() -> shownLabels(controller.get()).size() >= rows);
        return controller;
    }

    /** Installs an app that opens Play Store links (https://play.google.com/...). */
    public static void installStore() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // Only the activity is added, with no package info or launcher filter, so launcher queries
        // do not find it.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // A null port matches play.google.com on any port; only https links to that host match.
        filter.addDataAuthority("play.google.com", null);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** The shown row of the activity's list whose title is label. */
    public static View row(Activity activity, String label) {
        ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares the title's CharSequence as is, and rows without a title are
            // skipped rather than failing as in shownLabels.
            if (title != null && label.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing label instead of handing the test a null.
        throw new AssertionError(label + " not shown");
    }

    /** Picks an item of the popup menu shown last. */
    public static void clickPopupItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly rather than clicking a view, so the popup must have a
        // listener set; an id not in the menu passes null to it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Puts back the process singletons that tests change: Robolectric reuses one sandbox, and so
     * the classes' static state, for all tests of a JVM, while it resets preferences per test.
     */
    public static void resetSingletons() {
        AppSettings.getInstance().setProPurchased(false);
        AppSettings.getInstance().setDarkTheme(false);
        AppSettings.getInstance().setIconPack(null);
        InAppBillingService.getInstance().clear();
        ComponentSyncService.resetLastSyncTime();
    }

    public static void uninstall(String packageName) {
        // Robolectric keeps the launcher filter of a removed package and then fails on queries.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Removes in the reverse order of install, starting with the filter the comment above is
        // about.
        shadowOf(context().getPackageManager()).clearIntentFilterForActivity(main);
        shadowOf(context().getPackageManager()).removeActivity(main);
        shadowOf(context().getPackageManager()).removePackage(packageName);
    }

    /** Runs every service start the app asked for, in order, until none is left. */
    public static void runStartedServices() {
        Intent intent;
        // getNextStartedService takes each start off the queue, so each is handled once, and a
        // start asked for while a service works is picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // The class comes from the intent's component, so an intent with no component
                // throws here.
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent)
                        .create().get();
                // create alone does not deliver the intent, so for an IntentService the protected
                // onHandleIntent is called by reflection on the test thread; other services are
                // only created.
                if (service instanceof IntentService) {
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Idling after each service lets what it posted to the main thread run before the next
            // start is taken.
            idle();
        }
    }

    /**
     * The tag server stand-in, started once per sandbox (ApiClient keeps the first base URL) and
     * emptied for each caller.
     */
    public static TagServer tagServer() {
        // Started once and kept in the static field for the sandbox's lifetime; it is never
        // stopped here.
        if (tagServer == null) {
            tagServer = new TagServer();
            try {
                tagServer.start();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        // Each call empties the recorded tags and searches, so a test sees only what it sets up or
        // triggers itself.
        tagServer.tags.clear();
        tagServer.searches.clear();
        return tagServer;
    }

    private static TagServer tagServer;

    /** The tag names stored for a component, sorted. */
    public static List<String> tagsOf(String componentId) {
        List<String> names = new ArrayList<>();
        // Sorted by tag_name in the query; an empty list means the component has no stored tags.
        try (Cursor c = context().getContentResolver().query(TagTable.CONTENT_URI, new String[] {"tag_name"},
                "component_id=?", new String[] {componentId}, "tag_name")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** The ids of the components whose search index has the name, as a search for it finds them. */
    public static List<String> searchIndex(String name) {
        List<String> ids = new ArrayList<>();
        // Matches index_name exactly and gives no sort order, so the ids come in whatever order
        // the provider returns.
        try (Cursor c = context().getContentResolver().query(ComponentIndicesComponentsTable.CONTENT_URI,
                new String[] {"component_id"}, "index_name = ?", new String[] {name}, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /** Turns the default-tag preference on or off. */
    public static void setDefaultTags(boolean enabled) {
        // apply updates the in-memory preferences at once, so a read right after in this process
        // sees the new value before the disk write ends.
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(context().getString(R.string.pref_default_tag_enabled), enabled).apply();
    }

    /** Waits until the job queue has run every job it was given. */
    public static void awaitJobs() {
        try {
            // Waits at most 10000 ms; false means jobs were still queued or running, which fails
            // the test instead of letting it read half-done results.
            if (!DiskCacheHolder.getInstance().awaitIdle(10000)) {
                throw new AssertionError("jobs still running");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The preference with the key resource keyRes on an activity's preference screen. */
    public static Preference findPreference(Activity activity, int keyRes) {
        // Assumes the framework PreferenceFragment sits at R.id.fragment; the key is read from the
        // resource so it matches the key the preference was given.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragment);
        return fragment.findPreference(activity.getString(keyRes));
    }

    /** Taps the preference's row in the activity's preference list, as a user does. */
    public static void clickPreference(Activity activity, int keyRes) {
        Preference preference = findPreference(activity, keyRes);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity with the adapter's items and clicks every matching position
            // with a null view; idle then runs what the click posted.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void clickDialogButton(int which) {
        // getButton gives null for a button the dialog lacks, which throws here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Opens the main screen's navigation drawer with the toolbar's navigation button, as a user
     * does, and returns its view. Robolectric draws no frames, so the drawer then opens without
     * its slide.
     */
    public static NavigationView openNavigation(Activity main) {
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, then opens the drawer with animate false,
        // so it is open whether or not the click did it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        idle();
        return (NavigationView) main.findViewById(R.id.navigation);
    }

    /** The first TextView under view that shows text, or null. */
    public static TextView findText(View view, String text) {
        // Depth-first and pre-order: a view is checked before its children, so the first match in
        // layout order wins; the whole text must be equal.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The loop condition gives a view that is not a group zero passes.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void idle() {
        // Runs what is queued on Robolectric's main looper so posted UI work happens before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that ends on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Counted in tries: the host's clock is a stand-in that stands still.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            // Up to 501 rounds of idle plus a 20 ms sleep, about ten seconds of real time, before
            // failing; the condition is checked first, so one already true returns at once.
            if (tries > 500) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
