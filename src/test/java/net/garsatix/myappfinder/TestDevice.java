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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import net.garsatix.myappfinder.service.ComponentSyncService;
import net.garsatix.myappfinder.ui.MainActivity;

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
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    /** The titles of the rows the activity's list shows now. */
    public static List<String> shownLabels(Activity activity) {
        ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            labels.add(title.getText().toString());
        }
        return labels;
    }

    /** Starts the main screen, runs the sync it asks for and waits until its list has that many rows. */
    public static ActivityController<MainActivity> startMain(int rows) {
        // The last sync time is kept in a static field, which outlives a test.
        ComponentSyncService.resetLastSyncTime();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        waitFor(() -> shownLabels(controller.get()).size() >= rows);
        return controller;
    }

    /** Installs an app that opens Play Store links (https://play.google.com/...). */
    public static void installStore() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("play.google.com", null);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** The shown row of the activity's list whose title is label. */
    public static View row(Activity activity, String label) {
        ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && label.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not shown");
    }

    /** Picks an item of the popup menu shown last. */
    public static void clickPopupItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    public static void uninstall(String packageName) {
        // Robolectric keeps the launcher filter of a removed package and then fails on queries.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context().getPackageManager()).clearIntentFilterForActivity(main);
        shadowOf(context().getPackageManager()).removePackage(packageName);
    }

    /** Runs every service start the app asked for, in order, until none is left. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent)
                        .create().get();
                if (service instanceof IntentService) {
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that ends on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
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
