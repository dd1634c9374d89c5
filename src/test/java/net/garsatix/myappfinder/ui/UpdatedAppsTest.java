/*
 * Robolectric tests of the updated-apps screen, which lists apps reported through
 * ComponentSyncService and shows each one's recent-change text, fetched from its Play Store page.
 * A local PageServer, started before and stopped after each test, answers for Mail's page in given
 * locales. The tests cover the navigation badge count, row actions, retry after a failed fetch,
 * reuse of fetched text until the next update, the cache kept in shared preferences per locale,
 * and the navigation entry's use quota for users without pro.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import local.web.PageServer;
import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.service.ComponentSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UpdatedAppsTest {
    /**
     * The locale tag is appended after hl=, so "en-US" and "ko-KR" are separate pages with
     * separate texts.
     */
    private static final String PAGE = "https://play.google.com/store/apps/details?id=com.example.mail&hl=";

    private final PageServer server = new PageServer();
    private String serverUrl;

    @Before
    public void startServer() throws Exception {
        // start returns the server's base URL; it is kept to point PageServer.SETTING back after a
        // failure is simulated.
        serverUrl = server.start();
        server.put(PAGE + "en-US", "<div class=\"recent-change\">Bug fixes</div>");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void update(String packageName) throws InterruptedException {
        // The 2 ms pause keeps successive updates and fetches from falling in the same
        // millisecond, which the newest-first order and the reuse check below depend on.
        Thread.sleep(2);
        ComponentSyncService.requestUpdate(TestDevice.context(), packageName);
        // requestUpdate only starts a service; running it is what records the update.
        TestDevice.runStartedServices();
    }

    private static String change(UpdatedComponentsActivity activity, String label) {
        return ((TextView) TestDevice.row(activity, label).findViewById(R.id.recent_change)).getText().toString().trim();
    }

    private static void waitForChange(UpdatedComponentsActivity activity, String label, String text) {
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).contains(label)
                && change(activity, label).equals(text));
    }

    private static void rebind(UpdatedComponentsActivity activity) {
        ((BaseAdapter) ((android.widget.AdapterView<?>) activity.findViewById(android.R.id.list)).getAdapter())
                .notifyDataSetChanged();
        TestDevice.idle();
    }

    private static MenuItem openNavigation(MainActivity main) {
        // Opens the drawer and returns the updated-apps entry, whose action view holds the badge.
        return TestDevice.openNavigation(main).getMenu().findItem(R.id.action_updated_apps);
    }

    @Test
    public void updatedAppsShowTheirRecentChanges() throws Exception {
        TestDevice.installStore();
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        TestDevice.install("com.example.notes", "Notes");
        MainActivity main = TestDevice.startMain(3).get();
        update("com.example.camera");
        update("com.example.mail");
        MenuItem entry = openNavigation(main);
        TextView badge = (TextView) entry.getActionView().findViewById(android.R.id.text1);
        // Two apps were updated, so the badge reads 2; Notes was installed but never updated.
        assertEquals("2", badge.getText().toString());
        main.onNavigationItemSelected(entry);
        ActivityController<UpdatedComponentsActivity> controller = Robolectric.buildActivity(
                UpdatedComponentsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        UpdatedComponentsActivity updated = controller.get();

        waitForChange(updated, "Mail", "Bug fixes");
        // Camera has no page on the server, so its row shows no_recent_changes and its store
        // button is invisible.
        waitForChange(updated, "Camera", updated.getString(R.string.no_recent_changes));
        // Mail was updated after Camera and is listed first.
        assertEquals(Arrays.asList("Mail", "Camera"), TestDevice.shownLabels(updated));
        assertEquals(View.INVISIBLE, TestDevice.row(updated, "Camera").findViewById(R.id.play_store).getVisibility());
        View mail = TestDevice.row(updated, "Mail");
        mail.findViewById(R.id.app_launch).performClick();
        assertEquals("com.example.mail", shadowOf(updated).getNextStartedActivity().getComponent().getPackageName());
        mail.findViewById(R.id.play_store).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.mail",
                shadowOf(updated).getNextStartedActivity().getDataString());
        mail.findViewById(R.id.menu).performClick();
        TestDevice.clickPopupItem(R.id.menu_info);
        // The info item opens the app's details with a package: URI.
        assertEquals("package:com.example.mail", shadowOf(updated).getNextStartedActivity().getDataString());

        // The list has been seen: the badge goes.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        openNavigation(main);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void recentChangesAreRetriedCachedAndKeptPerLocale() throws Exception {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.startMain(1);
        update("com.example.mail");
        // Nothing listens on port 1 of loopback, so the first fetch fails and the row shows
        // loading_failed.
        System.setProperty(PageServer.SETTING, "http://127.0.0.1:1");
        ActivityController<UpdatedComponentsActivity> first =
                Robolectric.buildActivity(UpdatedComponentsActivity.class).setup();
        UpdatedComponentsActivity updated = first.get();
        waitForChange(updated, "Mail", updated.getString(R.string.loading_failed));
        System.setProperty(PageServer.SETTING, serverUrl);
        // After the server URL is restored, a rebind retries the failed row.
        rebind(updated);
        waitForChange(updated, "Mail", "Bug fixes");

        // Fetched after the update: reused. Updated again later: fetched again.
        server.put(PAGE + "en-US", "<div class=\"recent-change\">Changed</div>");
        // The page now says "Changed", but the text fetched after the last update is reused, so
        // the row still shows "Bug fixes".
        rebind(updated);
        assertEquals("Bug fixes", change(updated, "Mail"));
        // A new update alone brings in the new text, with no rebind.
        update("com.example.mail");
        waitForChange(updated, "Mail", "Changed");

        // Kept when the screen closes and restored for the same locale only.
        first.pause().stop().destroy();
        Context context = TestDevice.context();
        // After destroy, the cache is written to the RecentChangeBinder preferences under
        // cache_json; it is polled for rather than checked once.
        TestDevice.waitFor(() -> context.getSharedPreferences("RecentChangeBinder", Context.MODE_PRIVATE)
                .getString("cache_json", "").contains("Changed"));
        server.put(PAGE + "en-US", "<div class=\"recent-change\">Again</div>");
        server.put(PAGE + "ko-KR", "<div class=\"recent-change\">버그 수정</div>");
        // The server now says "Again", yet the new screen shows "Changed", the cached text
        // restored for en-US.
        UpdatedComponentsActivity second = Robolectric.buildActivity(UpdatedComponentsActivity.class).setup().get();
        waitForChange(second, "Mail", "Changed");
        Locale locale = Locale.getDefault();
        // Korean has no cached entry, so it fetches the ko-KR page; finally puts back the default
        // locale because this class has no reset hook.
        Locale.setDefault(Locale.KOREA);
        try {
            UpdatedComponentsActivity korean = Robolectric.buildActivity(UpdatedComponentsActivity.class).setup().get();
            waitForChange(korean, "Mail", "버그 수정");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void updatedAppsEntrySpendsQuotaUnlessPro() throws Exception {
        MainActivity main = TestDevice.startMain(0).get();
        MenuItem entry = openNavigation(main);
        // Reflection reaches the private quota field so the finally block can restore it.
        Field quota = UsageManager.class.getDeclaredField("updatedAppsQuota");
        quota.setAccessible(true);
        try {
            // Twenty selections each start the screen; the twenty-first starts nothing and shows
            // the upgrade message.
            for (int i = 0; i < 20; i++) {
                main.onNavigationItemSelected(entry);
                assertEquals(UpdatedComponentsActivity.class.getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
            main.onNavigationItemSelected(entry);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(main.getString(R.string.pro_upgrade_required_to_use_more),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

            // Pro lets the entry open the screen even with the quota used up.
            AppSettings.getInstance().setProPurchased(true);
            main.onNavigationItemSelected(entry);
            assertEquals(UpdatedComponentsActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppSettings.getInstance().setProPurchased(false);
            // The quota lives in a singleton that outlives the test.
            quota.setInt(UsageManager.getInstance(), 20);
        }
    }
}
