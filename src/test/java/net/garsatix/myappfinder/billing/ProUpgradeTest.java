package net.garsatix.myappfinder.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.android.vending.billing.InAppBillingService;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProUpgradeTest {
    /**
     * Purchase data whose JSON names the pro product; the last test uses unparseable text instead.
     */
    private static final String PRO_JSON = "{\"productId\":\"pro\"}";

    @Before
    @After
    public void reset() {
        TestDevice.resetSingletons();
    }

    @Test
    public void upgradeEntryStartsPurchaseAndErrorsOfferRetry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = TestDevice.openNavigation(main);
        // The click goes to the title's parent, the drawer item's row.
        View upgradeRow = (View) TestDevice.findText(nav, "Upgrade to Pro").getParent();

        upgradeRow.performClick();
        TestDevice.idle();
        assertEquals("Pro benefits", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // With nothing owned, confirming the benefits dialog ends in the failure dialog, and Pro
        // stays off.
        TestDevice.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pro upgrade failed", shadowOf(error).getTitle());
        assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(AppSettings.getInstance().isProPurchased());

        // Only a test may record the item as owned; the store then answers "already owned".
        InAppBillingService.getInstance().markOwned("pro", PRO_JSON, "c2ln");
        // Retry runs the purchase again; the now-owned item makes it succeed, turning Pro on and
        // renaming the drawer entry.
        TestDevice.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppSettings.getInstance().isProPurchased());
        assertEquals("Pro upgrade completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Pro account", nav.getMenu().findItem(R.id.action_upgrade_pro).getTitle().toString());
    }

    @Test
    public void weeklyCheckDropsProTheStoreCannotVerify() throws Exception {
        AppSettings.getInstance().setProPurchased(true);
        InAppBillingService.getInstance().markOwned("pro", PRO_JSON, "c2ln");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep and idle give any check begun during setup time to finish, so the assertion
        // shows no check dropped Pro rather than one not having run yet.
        Thread.sleep(300);
        TestDevice.idle();
        assertTrue("checked within the week: no query", AppSettings.getInstance().isProPurchased());

        // A week later (the check time is read only when the class loads).
        Field lastCheck = AppSettings.class.getDeclaredField("lastProCheck");
        lastCheck.setAccessible(true);
        lastCheck.setLong(AppSettings.getInstance(), 0L);
        assertTrue(AppSettings.getInstance().isProCheckExpired());
        // Pausing and resuming runs the resume-time check, which now asks the store and drops Pro
        // once the answer fails verification.
        main.pause().resume();
        TestDevice.waitFor(() -> !AppSettings.getInstance().isProPurchased());
        // A finished check records a new check time, so it is no longer expired.
        assertFalse(AppSettings.getInstance().isProCheckExpired());
    }

    @Test
    public void unreadableInventoryIsAnErrorAndKeepsPro() {
        final List<String> calls = new ArrayList<>();
        // BillingManager runs on a bare Activity here, without the main screen.
        BillingManager billing = new BillingManager(Robolectric.buildActivity(Activity.class).setup().get());
        AppSettings.getInstance().setProPurchased(true);
        // Owned purchase data that is not JSON must make the inventory read fail.
        InAppBillingService.getInstance().markOwned("pro", "not json", "c2ln");
        billing.queryInventory(new BillingManager.InventoryCallbacks() {
            public void onInventoryLoaded() {
                calls.add("loaded");
            }

            public void onInventoryError(BillingResult result) {
                calls.add("error " + result.getResponse());
            }
        });
        TestDevice.waitFor(() -> !calls.isEmpty());
        // Exactly one callback, the error with response -1002; loaded must not also be called.
        assertEquals("[error -1002]", calls.toString());
        // An unreadable inventory does not count as proof of no purchase, so Pro is kept.
        assertTrue(AppSettings.getInstance().isProPurchased());
    }
}
