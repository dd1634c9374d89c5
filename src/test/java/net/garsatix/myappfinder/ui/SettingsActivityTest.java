/*
 * Robolectric tests that change settings by clicking preferences and then check the effects
 * elsewhere in the app. They cover the dark theme restarting the settings screen with night colors
 * and leaving one notification, the always-show-keyboard option applying when the main screen
 * resumes, and the default-tag consent flow, which is offered only under a Korean locale.
 * Singletons and the default locale are reset around every test because the tests change both. The
 * consent test also uses GateJob to hold the background job queue, so it can check that turning
 * tags off drops queued work.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.io.DiskCacheHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Runs both before and after each test, so singleton state from an earlier test in the same
     * JVM never reaches the next one, and the US locale is back even after a test switched to
     * Korea.
     */
    @Before
    @After
    public void reset() {
        TestDevice.resetSingletons();
        Locale.setDefault(Locale.US);
    }

    /** A job that waits for gate; the first one added holds the queue's one worker. */
    private static class GateJob extends com.birbit.android.jobqueue.Job {
        /**
         * One latch is shared by every job in a test, so a single countDown releases all of them
         * at once.
         */
        final CountDownLatch gate;
        /**
         * Becomes true only if the latch opened within five seconds of onRun starting; it stays
         * false for a job that never runs, and the queue-clearing check depends on that.
         */
        boolean ran;

        GateJob(CountDownLatch gate) {
            super(new com.birbit.android.jobqueue.Params(1));
            this.gate = gate;
        }

        protected void onAdded() {
        }

        public void onRun() throws InterruptedException {
            // The wait is bounded at five seconds, so a test that never counts down cannot hold
            // the worker forever.
            ran = gate.await(5, TimeUnit.SECONDS);
        }

        protected void onCancel() {
        }

        protected com.birbit.android.jobqueue.RetryConstraint shouldReRunOnThrowable(Throwable error, int runCount, int maxRunCount) {
            // A throw, such as an interrupt during the await, cancels the job instead of
            // scheduling a rerun.
            return com.birbit.android.jobqueue.RetryConstraint.CANCEL;
        }
    }

    @Test
    public void darkThemeRestartsSettingsDarkAndRebuildsNotification() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestDevice.clickPreference(activity, R.string.pref_dark_theme);

        assertTrue(AppSettings.getInstance().isDarkTheme());
        // Turning on the dark theme finishes this instance; its replacement is the intent captured
        // below.
        assertTrue(activity.isFinishing());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is showing after the theme switch.
        assertEquals(1, shadowOf(nm).size());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The new screen is built from the captured restart intent, so the check sees the theme
        // the restarted screen picks, not the theme of the old instance.
        SettingsActivity dark = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        TypedValue primary = new TypedValue();
        dark.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
        // colorPrimary resolved through the theme equals the night primary color only if the
        // restarted screen applied the dark theme.
        assertEquals(activity.getColor(R.color.primary_night), primary.data);
    }

    @Test
    public void alwaysShowKeyboardShowsItWhenMainComesBack() {
        InputMethodManager imm = (InputMethodManager) TestDevice.context()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling a full second lets any posted keyboard request run first, so false here means the
        // main screen does not show the keyboard by default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Main is paused while settings is in front, as when one activity covers another, so the
        // option can only take effect on the resume that follows.
        main.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestDevice.clickPreference(settings, R.string.pref_always_show_keyboard);
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void defaultTagsAskConsentInKoreanLocaleOnly() throws InterruptedException {
        // Only this locale triggers the consent prompt on the main screen; reset puts US back
        // afterwards.
        Locale.setDefault(Locale.KOREA);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The first-launch prompt labels its negative button "Later", unlike the "Reject" shown
        // from settings below.
        assertEquals("Later", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        TestDevice.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(SettingsFragment.isDefaultTagEnabled(TestDevice.context()));
        // A second launch must not prompt again, so the latest dialog is still the same instance.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame("asked once", ask, ShadowAlertDialog.getLatestAlertDialog());

        // Services recorded during the launches are cleared, so the next started service read
        // below is the one that accepting consent triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestDevice.clickPreference(settings, R.string.pref_default_tag_enabled);
        assertEquals("Reject", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        TestDevice.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(SettingsFragment.isDefaultTagEnabled(settings));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The default of 0 makes a missing extra fail the check instead of matching by chance.
        assertEquals(10, upload.getIntExtra("action", 0));

        // Both jobs share one latch: the first holds the worker, so the second stays pending while
        // the preference is turned off.
        CountDownLatch gate = new CountDownLatch(1);
        GateJob queued = new GateJob(gate);
        DiskCacheHolder.getInstance().addJobInBackground(new GateJob(gate));
        DiskCacheHolder.getInstance().addJobInBackground(queued);
        TestDevice.clickPreference(settings, R.string.pref_default_tag_enabled);
        assertFalse(SettingsFragment.isDefaultTagEnabled(settings));
        gate.countDown();
        // Opening the gate lets the held job finish, and then the queue has to report idle.
        assertTrue(DiskCacheHolder.getInstance().awaitIdle(5000));
        // The pending job never ran, so turning tags off removed it from the queue.
        assertFalse("the queue was cleared", queued.ran);
        TestDevice.clickPreference(settings, R.string.pref_default_tag_enabled);
        // Cancelling the dialog, rather than pressing a button, counts as a refusal: both the
        // stored value and the checkbox stay off.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        TestDevice.idle();
        assertFalse(SettingsFragment.isDefaultTagEnabled(settings));
        assertFalse(((CheckBoxPreference) TestDevice.findPreference(settings, R.string.pref_default_tag_enabled)).isChecked());

        Locale.setDefault(Locale.US);
        // Back in the US locale, the preference is disabled outright.
        SettingsActivity english = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(TestDevice.findPreference(english, R.string.pref_default_tag_enabled).isEnabled());
    }
}
