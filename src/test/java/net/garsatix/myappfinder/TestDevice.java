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
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import net.garsatix.myappfinder.service.ComponentSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** The preference with the key resource keyRes on an activity's preference screen. */
    public static Preference findPreference(Activity activity, int keyRes) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragment);
        return fragment.findPreference(activity.getString(keyRes));
    }

    /** Taps the preference's row in the activity's preference list, as a user does. */
    public static void clickPreference(Activity activity, int keyRes) {
        Preference preference = findPreference(activity, keyRes);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Opens the main screen's navigation drawer and returns its view. Robolectric draws no frames,
     * so the drawer opens without its slide animation.
     */
    public static NavigationView openNavigation(Activity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        idle();
        return (NavigationView) main.findViewById(R.id.navigation);
    }

    /** The first TextView under view that shows text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
