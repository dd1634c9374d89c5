/*
 * Tests the main list's item menu: uninstall, app info, store page, tags and hide (which needs
 * pro), plus the two-item menu of a web app row. pick() long-clicks a row, clicks a popup item and
 * returns the activity it started, or null if none. confirm() presses the positive button of the
 * latest dialog. The pro flag and the view mode persist across tests, so each is restored in a
 * finally block.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.data.WebAppFiles;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HiddenComponentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

    /**
     * Returns null when the item starts no activity, as with hide, which shows a dialog.
     */
    private static Intent pick(MainActivity activity, String label, int item) {
        TestDevice.row(activity, label).performLongClick();
        TestDevice.clickPopupItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void uninstalledAppLeavesListOnReturn() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        ActivityController<MainActivity> controller = TestDevice.startMain(2);
        MainActivity activity = controller.get();

        // Uninstall starts ACTION_UNINSTALL_PACKAGE for a "package:" URI.
        Intent uninstall = pick(activity, "Mail", R.id.menu_uninstall);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.mail"), uninstall.getData());
        // The uninstall was cancelled: the row stays, and the removal stays pending.
        controller.pause().resume();
        // Lets the work queued by the resume finish before the list is checked.
        TestDevice.idle();
        assertTrue(TestDevice.shownLabels(activity).contains("Mail"));

        // Now the package is really gone, so the next resume drops its row.
        TestDevice.uninstall("com.example.mail");
        controller.pause().resume();
        TestDevice.waitFor(() -> !TestDevice.shownLabels(activity).contains("Mail"));
        // Only Camera remains.
        assertEquals("[Camera]", TestDevice.shownLabels(activity).toString());
    }

    @Test
    public void menuOpensInfoStoreTagsAndHidesWithPro() {
        TestDevice.installStore();
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        MainActivity activity = TestDevice.startMain(2).get();

        Intent info = pick(activity, "Mail", R.id.menu_info);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());
        // The store item opens the Play details page for the package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.mail",
                pick(activity, "Mail", R.id.menu_store).getDataString());
        // The tags item opens TagsActivity with the row's flattened component id.
        Intent tags = pick(activity, "Mail", R.id.menu_tags);
        assertEquals(TagsActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("com.example.mail/com.example.mail.Main", tags.getStringExtra("component_id"));

        // Without pro, hide shows the upgrade dialog and hides nothing.
        pick(activity, "Camera", R.id.menu_hide);
        assertEquals(activity.getString(R.string.pro_upgrade_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // AppSettings is a shared instance, so pro is switched off again in finally.
        AppSettings.getInstance().setProPurchased(true);
        try {
            pick(activity, "Camera", R.id.menu_hide);
            // Hiding goes ahead only once the dialog is confirmed.
            confirm();
            TestDevice.waitFor(() -> !TestDevice.shownLabels(activity).contains("Camera"));
        } finally {
            AppSettings.getInstance().setProPurchased(false);
        }
        // The hidden row stores the app's label, Camera.
        Cursor hidden = activity.getContentResolver().query(HiddenComponentsContract.CONTENT_URI,
                new String[] {"component_label"}, null, null, null);
        assertTrue(hidden.moveToFirst());
        assertEquals("Camera", hidden.getString(0));
    }

    @Test
    public void webAppRowOffersTagsAndRemove() throws Exception {
        TestDevice.install("com.example.mail", "Mail");
        MainActivity activity = TestDevice.startMain(1).get();
        // A web app is keyed by its URL, which also serves as its component id below.
        WebAppFiles.addWebApp(activity, "News", "https://news.example/",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/")));
        // Drains the started services so the web app reaches the list.
        TestDevice.runStartedServices();
        // The list view, whose rows have a menu button.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_mode));
        try {
            TestDevice.waitFor(() -> TestDevice.shownLabels(activity).contains("News"));
            TestDevice.row(activity, "News").findViewById(R.id.menu).performClick();
            // A web app row's menu has two items, tags and remove.
            assertEquals(2, org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
            // The list binds its rows again while the menu is open, as on a scroll.
            RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
            // Rebinding and relaying out the list while the popup is open checks that the menu
            // items still act on News.
            list.getAdapter().notifyDataSetChanged();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            TestDevice.clickPopupItem(R.id.menu_tags);
            assertEquals("https://news.example/",
                    shadowOf(activity).getNextStartedActivity().getStringExtra("component_id"));
            // On a web app, the uninstall item removes it once the dialog is confirmed.
            TestDevice.clickPopupItem(R.id.menu_uninstall);
            confirm();
            TestDevice.waitFor(() -> !TestDevice.shownLabels(activity).contains("News"));
        } finally {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_mode));
        }
        // Removal deletes the icon file and the provider row for the URL.
        assertFalse(WebAppFiles.getIconFile(activity, "https://news.example/").exists());
        assertEquals(0, activity.getContentResolver().query(
                ComponentsContract.buildComponentUri("https://news.example/"), null, null, null, null).getCount());
    }
}
