package net.garsatix.myappfinder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HiddenComponentsContract;
import net.garsatix.myappfinder.receiver.LocaleChangedReceiver;
import net.garsatix.myappfinder.receiver.PackageChangedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentSyncTest {
    private static final String NOTES = "com.example.notes/com.example.notes.Main";
    private static final String MAIL = "com.example.mail/com.example.mail.Main";

    private static Context context() {
        return TestDevice.context();
    }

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

        String[] popular = TestDevice.row(ComponentsContract.CONTENT_URI, "com.whatsapp/com.whatsapp.Main",
                "component_label", "component_hit", "component_launched_at", "component_created_at");
        assertEquals("WhatsApp", popular[0]);
        // Second of 30 popular packages: score 29, tier 3.
        assertEquals("3", popular[1]);
        assertEquals(29L, Long.parseLong(popular[2]) - Long.parseLong(popular[3]));
        assertEquals("0", TestDevice.row(ComponentsContract.CONTENT_URI, NOTES, "component_hit")[0]);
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
        assertEquals(added[0], added[1]);

        SystemClock.sleep(5);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.mail", true);
        String[] updated = TestDevice.row(ComponentsContract.CONTENT_URI, MAIL,
                "component_created_at", "component_updated_at");
        assertTrue(Long.parseLong(updated[1]) > Long.parseLong(updated[0]));

        ContentValues hide = new ContentValues();
        hide.put("component_id", NOTES);
        context().getContentResolver().insert(HiddenComponentsContract.CONTENT_URI, hide);
        ComponentSyncService.requestSync(context(), "com.example.notes");
        TestDevice.runStartedServices();
        assertNull(TestDevice.row(ComponentsContract.CONTENT_URI, NOTES, "_id"));
        assertNotNull(TestDevice.row(HiddenComponentsContract.CONTENT_URI, NOTES, "_id"));

        TestDevice.uninstall("com.example.mail");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail", false);
        assertNull(TestDevice.row(ComponentsContract.CONTENT_URI, MAIL, "_id"));
    }

    @Test
    public void staleSyncRunsAgainAfterALocaleChange() {
        ComponentSyncService.forceSync(context());
        TestDevice.runStartedServices();
        ComponentSyncService.syncIfStale(context());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        new LocaleChangedReceiver().onReceive(context(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        ComponentSyncService.syncIfStale(context());
        assertEquals(ComponentSyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }
}
