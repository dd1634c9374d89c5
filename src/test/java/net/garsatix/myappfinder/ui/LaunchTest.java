/*
 * Tests launching from the main list, by tapping a row and by the keyboard's Go action. It checks
 * the launch history row, the per-component hit count and the per-query hit count. It also checks
 * that tapping an entry for a removed package starts a sync of that package instead of launching.
 * hit() reads component_hit for a component id, and indexHit() reads index_hit for a search string
 * from the hits provider.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HitsContract;
import net.garsatix.myappfinder.provider.LaunchHistoryTable;
import net.garsatix.myappfinder.service.ComponentSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String MAIL = "com.example.mail/com.example.mail.Main";

    private static String hit(String componentId) {
        // Returns the first requested column as a string.
        return TestDevice.row(ComponentsContract.CONTENT_URI, componentId, "component_hit")[0];
    }

    private static int indexHit(String indexName) {
        // The try block closes the cursor after reading the first row.
        try (Cursor c = TestDevice.context().getContentResolver().query(HitsContract.CONTENT_URI,
                new String[] {"index_hit"}, "index_name = ?", new String[] {indexName}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void tapAndEnterLaunchAndRecordTheApp() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        MainActivity activity = TestDevice.startMain(2).get();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);

        // The row view is chosen at the position of the "Mail" label, so the tap hits Mail
        // whatever the order.
        list.getChildAt(TestDevice.shownLabels(activity).indexOf("Mail")).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MAIL, started.getComponent().flattenToString());
        // The launch is recorded without blocking, so the test waits for the history row.
        TestDevice.waitFor(() -> TestDevice.row(LaunchHistoryTable.CONTENT_URI, MAIL, "_id") != null);
        // The first launch gives a hit count of "1".
        assertEquals("1", hit(MAIL));

        EditText input = (EditText) activity.findViewById(android.R.id.input);
        // "ail" matches only Mail, leaving one row.
        input.setText("ail");
        TestDevice.waitFor(() -> list.getChildCount() == 1);
        // Go launches the single match.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(MAIL, shadowOf(activity).getNextStartedActivity().getComponent().flattenToString());
        // The second launch raises the count to "2".
        TestDevice.waitFor(() -> "2".equals(hit(MAIL)));
        // Waits until the hit row for the query "ail" reads 0.
        TestDevice.waitFor(() -> indexHit("ail") == 0);
    }

    @Test
    public void aStaleEntrySyncsItsPackageInsteadOfLaunching() {
        TestDevice.install("com.example.mail", "Mail");
        MainActivity activity = TestDevice.startMain(1).get();
        TestDevice.uninstall("com.example.mail");
        // As on a device, starting a removed activity fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ((RecyclerView) activity.findViewById(android.R.id.list)).getChildAt(0).performClick();
        // The start of the removed activity fails, so no activity is recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A sync of the entry's package is started instead.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ComponentSyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals("com.example.mail", sync.getStringExtra("package_name"));
    }
}
