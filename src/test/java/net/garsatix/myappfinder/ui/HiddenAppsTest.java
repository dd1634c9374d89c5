/*
 * Tests HiddenComponentsActivity and how hiding and unhiding affects the main list. hide() writes
 * a row to the hidden-components provider as the item menu does, then sets its hidden time in a
 * second update. The tests then wait for the main list and the hidden list to catch up with the
 * provider. They cover an unhidden app returning, newest-first order, launching and opening
 * settings from a row, and dropping rows for removed apps.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.provider.HiddenComponentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {

    /** Hides the app as the item menu does, marking it hidden at the given time. */
    private static void hide(String packageName, long hiddenAt) {
        // The id names the package's Main activity, the same form the other tests use for
        // installed apps.
        String componentId = packageName + "/" + packageName + ".Main";
        ContentValues values = new ContentValues();
        values.put("component_id", componentId);
        // The insert carries only the component id; the hidden time is set afterwards, so the
        // tests control the order.
        TestDevice.context().getContentResolver().insert(HiddenComponentsContract.CONTENT_URI, values);
        // Cleared so the update carries only the timestamp and not the id again.
        values.clear();
        values.put("hidden_component_created_at", hiddenAt);
        // The update finds the row through its per-component URI.
        TestDevice.context().getContentResolver().update(
                HiddenComponentsContract.buildComponentUri(componentId), values, null, null);
    }

    @Test
    public void unhiddenAppReturnsToMainList() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        MainActivity main = TestDevice.startMain(2).get();
        hide("com.example.mail", 1000L);
        // Once Mail is hidden, the main list keeps only Camera.
        TestDevice.waitFor(() -> TestDevice.shownLabels(main).equals(Arrays.asList("Camera")));

        HiddenComponentsActivity hidden = Robolectric.buildActivity(HiddenComponentsActivity.class).setup().get();
        TestDevice.waitFor(() -> TestDevice.shownLabels(hidden).contains("Mail"));
        // The row's unhidden button takes the app out of the hidden list.
        TestDevice.row(hidden, "Mail").findViewById(R.id.unhidden).performClick();
        TestDevice.waitFor(() -> TestDevice.shownLabels(hidden).isEmpty());
        // The started services are drained on each poll, so work queued by the unhide can finish
        // before the main list is checked again.
        TestDevice.waitFor(() -> {
            TestDevice.runStartedServices();
            return TestDevice.shownLabels(main).contains("Mail");
        });
    }

    @Test
    public void listsNewestFirstLaunchesAndDropsGoneApps() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        TestDevice.install("com.example.notes", "Notes");
        TestDevice.startMain(3);
        HiddenComponentsActivity hidden = Robolectric.buildActivity(HiddenComponentsActivity.class).setup().get();
        // With nothing hidden yet, the empty view is visible.
        TestDevice.waitFor(() -> hidden.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);

        // Times 1000, 3000 and 2000 give the newest-first order Camera, Notes, Mail, unlike the
        // order of hiding.
        hide("com.example.mail", 1000L);
        hide("com.example.camera", 3000L);
        hide("com.example.notes", 2000L);
        TestDevice.waitFor(() -> TestDevice.shownLabels(hidden).equals(Arrays.asList("Camera", "Notes", "Mail")));
        // With rows present, the empty view is gone.
        assertEquals(View.GONE, hidden.findViewById(android.R.id.empty).getVisibility());

        // Tapping a row's title launches that app.
        TestDevice.row(hidden, "Mail").findViewById(android.R.id.title).performClick();
        assertEquals("com.example.mail", shadowOf(hidden).getNextStartedActivity().getComponent().getPackageName());
        // The settings button opens the app details screen for a "package:" URI.
        TestDevice.row(hidden, "Mail").findViewById(R.id.app_settings).performClick();
        Intent info = shadowOf(hidden).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());

        TestDevice.uninstall("com.example.notes");
        // Notes is removed from the device before its icon is tapped, so its row is dropped and
        // Camera and Mail keep their order.
        TestDevice.row(hidden, "Notes").findViewById(android.R.id.icon).performClick();
        TestDevice.waitFor(() -> TestDevice.shownLabels(hidden).equals(Arrays.asList("Camera", "Mail")));
    }
}
