/*
 * Sets up process-wide services when the app process starts. It keeps a static reference to
 * itself, creates a silent notification channel, builds an analytics tracker that reports uncaught
 * exceptions, and plants a Timber tree that forwards logs to Crashlytics. Other classes reach the
 * context and tracker through the static getters. getTracker returns null until onCreate has run,
 * and getInstance returns null until attachBaseContext has run.
 */
package net.garsatix.myappfinder;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import net.garsatix.myappfinder.data.IconPackLoader;

import timber.log.Timber;

public class App extends Application {
    private static App instance;

    private static Tracker tracker;
    private static IconPackLoader launcherTheme;

    public static App getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip this step entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel "quick" has vibration, lights and sound all turned off, so notifications
            // posted to it are silent.
            NotificationChannel quicklyChannel = new NotificationChannel("quick", getString(R.string.title_apps_on_status), NotificationManager.IMPORTANCE_DEFAULT);
            quicklyChannel.enableVibration(false);
            quicklyChannel.enableLights(false);
            quicklyChannel.setSound(null, null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(quicklyChannel);
        }
    }

    /**
     * Set here too, since the host may create the manifest's receivers, whose static fields read
     * the instance, before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started first so that failures in the rest of onCreate are reported,
        // and because ReleaseLogTree calls Crashlytics.
        Fabric.with(this, new Crashlytics());

        // Repeats the assignment made in attachBaseContext; both set the same object.
        instance = this;

        createNotificationChannel();

        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.default_tracker);
        tracker.enableExceptionReporting(true);

        // Planted only after Fabric.with, since every log that passes the priority filter goes
        // straight to Crashlytics.
        Timber.plant(new ReleaseLogTree());

        launcherTheme = new IconPackLoader(this, "sunny.tech.miui7launchertheme");
    }

    /**
     * A tree which logs important information for crash reporting.
     */
    private static class ReleaseLogTree extends Timber.Tree {
        @Override protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug messages are dropped, so only info and higher priorities reach the
            // crash log.
            if (priority == android.util.Log.VERBOSE || priority == android.util.Log.DEBUG) return;

            Crashlytics.getInstance();
            Crashlytics.log(priority, tag, message);

            // A throwable is also recorded as a non-fatal exception, on top of the message logged
            // above.
            if (t != null) {
                Crashlytics.getInstance();
                Crashlytics.logException(t);
            }
        }
    }
}
