/*
 * Tests default-tag syncing under the Korean locale. Installed components are sent to a local
 * TagServer, and the tags it returns are stored and indexed, so searching a tag finds the app. The
 * tests cover the consent prompt, package-added broadcasts, full uploads paged at 100,
 * deduplication in TagSyncTask.saveTags, and its retry decision. Calls to run started services and
 * to await queued jobs alternate, because here services queue jobs and saved tags start services
 * again.
 */
package net.garsatix.myappfinder.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.birbit.android.jobqueue.RetryConstraint;

import com.google.gson.Gson;

import local.web.TagServer;

import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.io.model.DefaultTagsResponse;
import net.garsatix.myappfinder.provider.TagTable;
import net.garsatix.myappfinder.receiver.PackageChangedReceiver;
import net.garsatix.myappfinder.service.ComponentIndexService;
import net.garsatix.myappfinder.service.ComponentSyncService;
import net.garsatix.myappfinder.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class TagSyncTaskTest {

    @Test
    public void consentUploadsAppsAndDefaultTagFindsThem() {
        // Registers the tag the server returns for Mail's component id, so only Mail can be found
        // by "postbox".
        TagServer server = TestDevice.tagServer();
        server.put("com.example.mail/com.example.mail.Main", "postbox");
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        ComponentSyncService.resetLastSyncTime(); // a static kept from the sandbox's earlier tests
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog this fresh MainActivity shows is the consent prompt, and its positive button
        // agrees to the upload.
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler. The services then sync the catalogue, the jobs query the
        // server, and the second service run performs the indexing that new tags trigger.
        TestDevice.idle();
        TestDevice.runStartedServices();
        TestDevice.awaitJobs();
        TestDevice.runStartedServices();

        ((EditText) activity.findViewById(android.R.id.input)).setText("postbox");
        // Only Mail's component received the "postbox" tag, so searching it must show exactly
        // Mail.
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).equals(Arrays.asList("Mail")));
    }

    @Test
    public void newPackageIsSentOnlyWhenDefaultTagsAreOn() {
        TagServer server = TestDevice.tagServer();
        server.put("com.example.maps/com.example.maps.Main", "navigation");
        TestDevice.install("com.example.mail", "Mail");
        // The catalogue is filled while default tags are still off.
        ComponentSyncService.forceSync(TestDevice.context());
        TestDevice.runStartedServices();
        installAndAnnounce("com.example.camera", "Camera");
        // With default tags off, announcing a new package sends nothing to the server.
        assertTrue(server.searches.isEmpty());

        TestDevice.setDefaultTags(true);
        installAndAnnounce("com.example.maps", "Maps");
        // Each entry in searches is the list of component ids sent in one request. Here there is a
        // single request holding only the new Maps component.
        assertEquals(Arrays.asList(Arrays.asList("com.example.maps/com.example.maps.Main")), server.searches);
        assertEquals(Arrays.asList("navigation"), TestDevice.tagsOf("com.example.maps/com.example.maps.Main"));
    }

    /**
     * Installs the package and delivers the package-added broadcast straight to the receiver with
     * a package: URI, as the system would. It then drains services and jobs so every server call
     * is done before the caller asserts.
     */
    private static void installAndAnnounce(String packageName, String label) {
        TestDevice.install(packageName, label);
        new PackageChangedReceiver().onReceive(TestDevice.context(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        TestDevice.runStartedServices();
        TestDevice.awaitJobs();
    }

    @Test
    public void fullUploadGoesInPagesOf100() {
        TagServer server = TestDevice.tagServer();
        // 101 apps cannot fit in one page of 100, so the full upload needs a second request.
        for (int n = 0; n < 101; n++) {
            TestDevice.install("com.example.app" + n, "App " + n);
        }
        ComponentSyncService.requestFullSync(TestDevice.context());
        TestDevice.runStartedServices();
        TestDevice.awaitJobs();
        assertEquals(2, server.searches.size());
        assertEquals(100, server.searches.get(0).size());
    }

    @Test
    public void saveTagsSkipsStoredTagsAndReindexesOnlyForNewOnes() throws Exception {
        // Stores "old" ahead of time, so the response below carries one stored tag and one new
        // tag.
        ContentValues values = new ContentValues();
        values.put("component_id", "a/b");
        values.put("tag_name", "old");
        values.put("tag_created_at", 1L);
        TestDevice.context().getContentResolver().insert(TagTable.CONTENT_URI, values);
        DefaultTagsResponse response = new Gson().fromJson(
                "{\"components\":[{\"component_id\":\"a/b\",\"tags\":[\"old\",\"new\"]}]}", DefaultTagsResponse.class);
        TagSyncTask task = new TagSyncTask("a/b", "b");
        task.saveTags(response);
        // The stored tags list sorted, and "old" is not duplicated by the second save.
        assertEquals(Arrays.asList("new", "old"), TestDevice.tagsOf("a/b"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Because a new tag was saved, ComponentIndexService is started to reindex.
        assertEquals(ComponentIndexService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Saving the same response again finds nothing new, so no service is started.
        task.saveTags(response);
        assertNull(app.getNextStartedService());
    }

    @Test
    public void retryDecision() {
        TagSyncTask task = new TagSyncTask("a/b", "b");
        // The arguments are the throwable, the run count and the maximum run count. An
        // SQLiteException is retried on the first run and cancelled on the second, while an
        // IOException is still retried at run 5 of 20.
        assertNotSame(RetryConstraint.CANCEL, task.shouldReRunOnThrowable(new android.database.sqlite.SQLiteException(), 1, 20));
        assertSame(RetryConstraint.CANCEL, task.shouldReRunOnThrowable(new android.database.sqlite.SQLiteException(), 2, 20));
        assertNotSame(RetryConstraint.CANCEL, task.shouldReRunOnThrowable(new IOException(), 5, 20));
    }
}
