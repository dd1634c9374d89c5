package net.garsatix.myappfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;

import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.service.ComponentSyncService;
import net.garsatix.myappfinder.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Builds one expected hit: the tracking id every hit carries, plus fields given as key, value
     * pairs, so hit("&t", "event") gives {&tid, &t=event}; an odd count throws on the last key.
     */
    private static Map<String, String> hit(String... fields) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&tid", "UA-00000000-0");
        for (int n = 0; n < fields.length; n += 2) {
            hit.put(fields[n], fields[n + 1]);
        }
        return hit;
    }

    @Test
    public void hitsReachTrackerAndInfoLogsReachCrashLog() {
        Tracker.HITS.clear();
        Crashlytics.LOG.clear();
        TestDevice.install("com.example.mail", "Mail");
        ComponentSyncService.resetLastSyncTime(); // a static kept from the sandbox's earlier tests
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.runStartedServices();
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).contains("Mail"));
        Analytics.trackTiming("sync", "catalogue", 42);

        assertTrue(Tracker.HITS.toString(), Tracker.HITS.contains(
                hit("&t", "event", "&ec", "app", "&ea", "installed", "&el", "com.example.mail")));
        // The timing hit must be the last one recorded, so this relies on trackTiming recording it
        // before it returns; the 42 arrives as the string "42".
        assertEquals(hit("&t", "timing", "&utc", "sync", "&utv", "catalogue", "&utt", "42"),
                Tracker.HITS.get(Tracker.HITS.size() - 1));
        List<String> log = Crashlytics.LOG;
        // A leading "4/" is the Log.INFO priority, so an info line with the icon uri must be
        // logged.
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith("4/") && line.contains("icon uri: ")));
        assertFalse(log.toString(), log.stream().anyMatch(line -> line.contains("event - ")));
    }

    @Test
    @Config(qualifiers = "w1000dp-h1000dp-xxhdpi")
    public void glideTakesTheModuleCacheSizes() {
        Context context = TestDevice.context();
        // A 1024 MB memory class on a large xxhdpi screen leaves room for a big pool, so a 10 MiB
        // maximum can only come from the module's size.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1024);
        // Drops any Glide built by earlier tests so Glide.get builds one with this memory class;
        // the second tearDown keeps that instance out of later tests.
        Glide.tearDown();
        assertEquals(10 * 1024 * 1024, Glide.get(context).getBitmapPool().getMaxSize());
        Glide.tearDown();
    }
}
