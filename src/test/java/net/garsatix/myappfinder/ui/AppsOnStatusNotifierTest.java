/*
 * Tests the quick-launch notification: the navigation switch that pins it, icons that launch apps
 * through ComponentLaunchActivity, its close button, and how many icons fit the screen width.
 * shown() reads the notification posted under id Integer.MIN_VALUE and inflates its views. icons()
 * and tap() build on shown(), so they need the notification to be shown. Native graphics mode
 * makes bitmap pixels real, so the icon colour can be checked.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.data.WebAppFiles;
import net.garsatix.myappfinder.service.AppsOnStatusService;
import net.garsatix.myappfinder.service.ComponentSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsOnStatusNotifierTest {

    /** The quick-launch notification's views, or null when it is not shown. */
    static ViewGroup shown() {
        NotificationManager nm = (NotificationManager) TestDevice.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The quick-launch notification is always posted under id Integer.MIN_VALUE.
        Notification n = shadowOf(nm).getNotification(Integer.MIN_VALUE);
        if (n == null) {
            return null;
        }
        assertEquals("quick", n.getChannelId());
        // The views are applied to a new parent on each call, so every call shows the most
        // recently posted notification.
        return (ViewGroup) n.contentView.apply(TestDevice.context(), new FrameLayout(TestDevice.context()));
    }

    static ViewGroup icons() {
        // With no notification, shown() returns null and this throws NullPointerException.
        return (ViewGroup) shown().findViewById(R.id.container);
    }

    static Intent tap(int index) {
        icons().getChildAt(index).performClick();
        // The views belong to no activity, so the started intent is read from the application's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void switchShowsAndHidesItAndIconLaunchesApp() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.runStartedServices();
        // Waits until the main list shows both installed apps.
        TestDevice.waitFor(() -> TestDevice.shownLabels(main).size() >= 2);
        NavigationView navigation = TestDevice.openNavigation(main);
        // The switch is the action view of the navigation menu item.
        CompoundButton toggle = (CompoundButton) navigation.getMenu().findItem(R.id.action_apps_on_status).getActionView();
        // Pinned is the first run's default; an earlier test in this process may have unpinned it.
        if (toggle.isChecked()) {
            toggle.performClick();
        }
        // The switch is now off, so no notification may be shown; the next click turns it on and
        // shows one icon per installed app.
        assertNull(shown());
        toggle.performClick();
        assertEquals(2, icons().getChildCount());

        // Launching the second app records the launch, and the refreshed notification puts it first.
        Intent launch = tap(1);
        // The package_name extra names the app the icon stands for.
        String app = launch.getStringExtra("package_name");
        ComponentLaunchActivity launcher = Robolectric.buildActivity(ComponentLaunchActivity.class, launch).setup().get();
        // ComponentLaunchActivity passes the launch on to the app's Main activity.
        assertEquals(app + ".Main", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Taps the first icon again on each poll until the refreshed notification puts the
        // launched app first.
        TestDevice.waitFor(() -> app.equals(tap(0).getStringExtra("package_name")));

        // The close button removes the notification and unchecks the navigation switch.
        shown().findViewById(R.id.close).performClick();
        TestDevice.runStartedServices();
        assertNull(shown());
        assertFalse(toggle.isChecked());
    }

    @Test
    public void iconCountFollowsScreenWidthAndRefreshOnlyWhilePinned() throws Exception {
        // Eight apps plus one web app give nine candidates, more than fit in the width.
        for (int i = 0; i < 8; i++) {
            TestDevice.install("com.example.app" + i, "App " + i);
        }
        ComponentSyncService.forceSync(TestDevice.context());
        TestDevice.runStartedServices();
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // A solid red icon lets the pixel check below prove which icon file the first slot shows.
        WebAppFiles.addComponent(TestDevice.context(), "News", "https://example.com/news", icon);
        AppsOnStatusNotifier.showNotification(TestDevice.context());
        // The package-replaced broadcast makes the pinned notification refresh.
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
        TestDevice.context().sendBroadcast(replaced);
        // Lets the broadcast and the notification update finish before the icons are counted.
        TestDevice.idle();
        // 411 px wide at 48 px an icon, one left free: 7 icons; the web app, added last, leads
        // with its icon file read through WebAppProvider.
        assertEquals(7, icons().getChildCount());
        BitmapDrawable webIcon = (BitmapDrawable) ((ImageView) icons().getChildAt(0)).getDrawable();
        // The centre pixel of the 48 px icon is checked.
        assertEquals(Color.RED, webIcon.getBitmap().getPixel(24, 24));

        // Narrowing the screen to 60dp leaves room for a single icon after the next refresh.
        RuntimeEnvironment.setQualifiers("w60dp");
        TestDevice.context().sendBroadcast(replaced);
        TestDevice.idle();
        assertEquals(1, icons().getChildCount());

        // The close intent unpins the notification, so the following broadcast must not post it
        // again.
        TestDevice.context().startService(AppsOnStatusService.createCloseIntent(TestDevice.context()));
        TestDevice.runStartedServices();
        TestDevice.context().sendBroadcast(replaced);
        TestDevice.idle();
        assertNull(shown());
    }
}
