/*
 * Tests how ComponentSyncService keeps the component catalogue in step with installed packages. A
 * first full sync inserts every launchable app except this one and gives well-known packages a hit
 * tier and a launched_at offset. Package broadcasts add, update and remove rows, while hidden
 * components stay out of the catalogue. A locale change makes the next stale check sync again,
 * later full syncs prune old launch history, and failed provider writes must not leave a
 * transaction open.
 */
package net.garsatix.myappfinder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.SystemClock;

import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HiddenComponentsContract;
import net.garsatix.myappfinder.provider.LaunchHistoryTable;
import net.garsatix.myappfinder.receiver.LocaleChangedReceiver;
import net.garsatix.myappfinder.receiver.PackageChangedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ComponentSyncTest {
    private static final String NOTES = "com.example.notes/com.example.notes.Main";
    private static final String MAIL = "com.example.mail/com.example.mail.Main";

    private static Context context() {
        return TestDevice.context();
    }

    /**
     * Calls the receiver directly, setting EXTRA_REPLACING as the system does on package
     * broadcasts. It then runs the started services so the rows change before the caller asserts.
     */
    private static void broadcast(String action, String packageName, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        new PackageChangedReceiver().onReceive(context(), intent);
        TestDevice.runStartedServices();
    }

    @Test
    public void firstRunInsertsEveryLaunchableAppWithPopularity() {
        TestDevice.install("com.whatsapp", "WhatsApp");
        TestDevice.install("com.example.notes", "Notes");
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();

        // row returns the named columns of the row with that component id as strings, or null when
        // there is no such row.
        String[] popular = TestDevice.row(ComponentsContract.CONTENT_URI, "com.whatsapp/com.whatsapp.Main",
                "component_label", "component_hit", "component_launched_at", "component_created_at");
        assertEquals("WhatsApp", popular[0]);
        // Second of 30 popular packages: score 29, tier 3.
        assertEquals("3", popular[1]);
        // The popularity score is stored as an offset of launched_at from created_at, so 29 shows
        // up as their difference.
        assertEquals(29L, Long.parseLong(popular[2]) - Long.parseLong(popular[3]));
        // A package outside the popular list gets hit 0.
        assertEquals("0", TestDevice.row(ComponentsContract.CONTENT_URI, NOTES, "component_hit")[0]);
        // This app's own launcher activity is left out of the catalogue.
        assertNull(TestDevice.row(ComponentsContract.CONTENT_URI,
                "net.garsatix.myappfinder/net.garsatix.myappfinder.ui.MainActivity", "_id"));
    }

    @Test
    public void packageBroadcastsAddUpdateAndRemoveRowsAndHiddenRowsStay() {
        TestDevice.install("com.example.notes", "Notes");
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();

        TestDevice.install("com.example.mail", "Mail");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.mail", false);
        String[] added = TestDevice.row(ComponentsContract.CONTENT_URI, MAIL,
                "component_created_at", "component_updated_at");
        // A newly added row has equal created and updated times.
        assertEquals(added[0], added[1]);

        // The pause lets the replace broadcast record a time strictly later than creation, which
        // the > check below needs.
        SystemClock.sleep(5);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.mail", true);
        String[] updated = TestDevice.row(ComponentsContract.CONTENT_URI, MAIL,
                "component_created_at", "component_updated_at");
        assertTrue(Long.parseLong(updated[1]) > Long.parseLong(updated[0]));

        ContentValues hide = new ContentValues();
        hide.put("component_id", NOTES);
        context().getContentResolver().insert(HiddenComponentsContract.CONTENT_URI, hide);
        // Resyncing a hidden package keeps it out of the catalogue while its hidden row stays.
        ComponentSyncService.requestSync(context(), "com.example.notes");
        TestDevice.runStartedServices();
        assertNull(TestDevice.row(ComponentsContract.CONTENT_URI, NOTES, "_id"));
        assertNotNull(TestDevice.row(HiddenComponentsContract.CONTENT_URI, NOTES, "_id"));

        // The package is uninstalled before the broadcast so the sync sees it gone and deletes
        // Mail's row.
        TestDevice.uninstall("com.example.mail");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail", false);
        assertNull(TestDevice.row(ComponentsContract.CONTENT_URI, MAIL, "_id"));
    }

    @Test
    public void staleSyncRunsAgainAfterALocaleChange() {
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();
        ComponentSyncService.syncIfStale(context());
        // Straight after a sync, syncIfStale starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        new LocaleChangedReceiver().onReceive(context(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        // After the locale change the same call starts ComponentSyncService.
        ComponentSyncService.syncIfStale(context());
        assertEquals(ComponentSyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }

    private static void launch(String componentId, long createdAt) {
        ContentValues values = new ContentValues();
        values.put("component_id", componentId);
        values.put("launch_created_at", createdAt);
        context().getContentResolver().insert(LaunchHistoryTable.CONTENT_URI, values);
    }

    private static int launchCount() {
        try (Cursor c = context().getContentResolver().query(LaunchHistoryTable.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void laterWholeDeviceSyncPrunesLaunchesOlderThanThreeMonths() {
        TestDevice.install("com.example.notes", "Notes");
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();
        long now = System.currentTimeMillis();
        // The older launch is 120 days old, beyond three months, so the second full sync drops it
        // and keeps only the one at now.
        launch(NOTES, now - 120L * 24 * 60 * 60 * 1000);
        launch(NOTES, now);
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();
        assertEquals(1, launchCount());
    }

    /** A write from another thread, which waits for as long as a transaction is left open. */
    private static void writeFromAnotherThread() throws Exception {
        // If the earlier failure left a transaction open, this insert blocks, get throws
        // TimeoutException after 10 seconds, and the test fails.
        Executors.newSingleThreadExecutor().submit(() -> launch(NOTES, 1L)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void refusedHideAndBulkInsertLeaveNoTransactionOpen() throws Exception {
        TestDevice.install("com.example.notes", "Notes");
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();
        ContentValues hide = new ContentValues();
        hide.put("component_id", NOTES);
        // Hiding NOTES removes its catalogue row, which the next insert puts back.
        context().getContentResolver().insert(HiddenComponentsContract.CONTENT_URI, hide);
        // The hidden app has a catalogue row again, so hiding it once more breaks the hidden table's key.
        context().getContentResolver().insert(ComponentsContract.CONTENT_URI, hide);
        try {
            context().getContentResolver().insert(HiddenComponentsContract.CONTENT_URI, hide);
            fail();
        } catch (SQLiteConstraintException expected) {
            writeFromAnotherThread();
        }

        // A bulk insert of a component id that already has a catalogue row also hits a constraint,
        // this time inside bulkInsert.
        ContentValues repeated = new ContentValues(hide);
        repeated.put("component_is_system", false);
        try {
            context().getContentResolver().bulkInsert(ComponentsContract.CONTENT_URI, new ContentValues[] {repeated});
            fail();
        } catch (SQLiteConstraintException expected) {
            writeFromAnotherThread();
        }
    }

    @Test
    public void resetThroughTheResolverEmptiesTheCatalogue() {
        TestDevice.install("com.example.notes", "Notes");
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();
        // A delete on the provider's reset path empties the catalogue.
        context().getContentResolver().delete(Uri.parse("content://net.garsatix.myappfinder/reset"), null, null);
        assertNull(TestDevice.row(ComponentsContract.CONTENT_URI, NOTES, "_id"));
    }
}
