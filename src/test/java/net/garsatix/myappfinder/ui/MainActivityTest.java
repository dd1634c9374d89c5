/*
 * Tests that the main list follows the sort choice, the grid or list view mode, and a reload
 * published through the activity's store. Launches are recorded straight through LaunchRecordTask,
 * so no rows need tapping. The sort order and view mode are kept by UsageManager, and the last
 * step sets the sort order directly before the published event reloads the list.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MAIL = "com.example.mail/com.example.mail.Main";
    private static final String CAMERA = "com.example.camera/com.example.camera.Main";

    @Test
    public void listFollowsSortAndViewMode() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        MainActivity activity = TestDevice.startMain(2).get();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Grid rows have no menu button.
        assertNull(list.getChildAt(0).findViewById(R.id.menu));

        // Mail launched most often, Camera last.
        for (String id : new String[] {MAIL, MAIL, MAIL, CAMERA}) {
            // The 5 ms pauses give each launch a later time, so Camera, launched last, is the most
            // recent.
            SystemClock.sleep(5);
            new LaunchRecordTask(TestDevice.context(), id).run();
        }
        // Sort 0 orders by the latest launch: Camera, then Mail.
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).equals(Arrays.asList("Camera", "Mail")));

        ((Spinner) activity.findViewById(R.id.sort_spinner)).setSelection(1, false);
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).equals(Arrays.asList("Mail", "Camera")));
        assertEquals("frequent", UsageManager.getInstance().getSortName());

        // Toggles grid off, so the rows now carry a menu button.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_mode));
        assertFalse(UsageManager.getInstance().isViewGridMode());
        TestDevice.waitFor(() -> list.getChildCount() == 2);
        assertNotNull(list.getChildAt(0).findViewById(R.id.menu));

        // An icon pack event reloads the list, here in the recent order set meanwhile.
        UsageManager.getInstance().setSortOrder(0);
        // Any object serves as the event; it makes the list reload.
        MainActivity.getStore().publish(new Object());
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).equals(Arrays.asList("Camera", "Mail")));
    }
}
