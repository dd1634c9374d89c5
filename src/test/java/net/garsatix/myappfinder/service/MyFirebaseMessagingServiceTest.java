/*
 * Robolectric tests, run under the "ko" locale, that feed push messages into
 * MyFirebaseMessagingService and check the tags it saves and the search index it updates. They
 * also check the token log line from MyFirebaseInstanceIDService. Each push builds an intent from
 * key/value pairs, starts the service, then drains the services it started, so the assertions see
 * finished work. Tests that expect changes first install Mail, sync the catalogue and turn default
 * tags on. With default tags off, the same messages leave Mail without tags.
 */
package net.garsatix.myappfinder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import net.garsatix.myappfinder.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class MyFirebaseMessagingServiceTest {
    /**
     * Flattened component id of the installed Mail app, used both as a message key and as the
     * owner of the saved tags.
     */
    private static final String MAIL = "com.example.mail/com.example.mail.Main";

    /**
     * Entries are read in pairs, key then value, so an odd count throws on entries[n + 1].
     */
    private static void push(String... entries) {
        Intent intent = new Intent().putExtra("from", "sender");
        for (int n = 0; n < entries.length; n += 2) {
            intent.putExtra(entries[n], entries[n + 1]);
        }
        // Starts the command with flags 0 and start id 1, which runs the message handler once.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Runs the services the handler started, so saved tags and index entries exist when push
        // returns.
        TestDevice.runStartedServices();
    }

    /** Mail in the catalogue, with default tags on. */
    private static void installMailWithDefaultTags() {
        TestDevice.install("com.example.mail", "Mail");
        // The sync only takes effect once the started services are drained on the next line.
        ComponentSyncService.forceSync(TestDevice.context());
        TestDevice.runStartedServices();
        TestDevice.setDefaultTags(true);
    }

    @Test
    public void autoTagsAreSavedAndChangedTagIsSwapped() {
        installMailWithDefaultTags();

        // The component id key carries a comma-separated list, so "letters,post" becomes two tags
        // in that order.
        push("_type", "AUTO_TAGS", MAIL, "letters,post");
        assertEquals(Arrays.asList("letters", "post"), TestDevice.tagsOf(MAIL));
        assertEquals(Arrays.asList(MAIL), TestDevice.searchIndex("letters"));

        // Only the named tag is replaced, so [letters, post] becomes [parcel, post] and "letters"
        // leaves the index.
        push("_type", "AUTO_TAG_CHANGED", "component_id", MAIL, "old_tag", "letters", "new_tag", "parcel");
        assertEquals(Arrays.asList("parcel", "post"), TestDevice.tagsOf(MAIL));
        assertEquals(Arrays.asList(MAIL), TestDevice.searchIndex("parcel"));
        assertTrue(TestDevice.searchIndex("letters").isEmpty());
    }

    @Test
    public void changeToATagTheAppHasLeavesItOnceAndReindexes() {
        installMailWithDefaultTags();
        push("_type", "AUTO_TAGS", MAIL, "doodle,scribble");

        // The new tag is already present, so [doodle, scribble] becomes [scribble] and not
        // [scribble, scribble].
        push("_type", "AUTO_TAG_CHANGED", "component_id", MAIL, "old_tag", "doodle", "new_tag", "scribble");
        assertEquals(Arrays.asList("scribble"), TestDevice.tagsOf(MAIL));
        assertTrue(TestDevice.searchIndex("doodle").isEmpty());
    }

    @Test
    public void nothingHappensWhileDefaultTagsAreOff() {
        // Nothing is installed or synced here and default tags are never turned on, so both
        // messages must be ignored.
        push("_type", "AUTO_TAGS", MAIL, "letters");
        push("_type", "AUTO_TAG_CHANGED", "component_id", MAIL, "old_tag", "letters", "new_tag", "parcel");
        assertTrue(TestDevice.tagsOf(MAIL).isEmpty());
    }

    @Test
    public void refreshedTokenIsLogged() {
        // A DebugTree sends Timber output to Android's Log, which ShadowLog records.
        Timber.Tree tree = new Timber.DebugTree();
        Timber.plant(tree);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        // Uprooted straight after the service runs, so the tree does not log during other tests.
        Timber.uproot(tree);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The expected text is built from the token read after the service ran, so the two must
        // match exactly.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Refreshed token: " + token)));
    }
}
