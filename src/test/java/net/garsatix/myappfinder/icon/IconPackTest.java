/*
 * Tests icon pack support on a Robolectric device. A fake pack package is installed whose
 * resources are the app's own drawables plus a test appfilter.xml. The settings list offers it,
 * and choosing it requires the pro purchase. Once chosen, the pack replaces placeholder icons in
 * the main list. The loader turns the appfilter into a component-to-drawable map and back, mask
 * and upon layers that MaskTransformation hands out in turn. Package broadcasts then reapply the
 * pack or clear it.
 */
package net.garsatix.myappfinder.icon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.data.IconPackLoader;
import net.garsatix.myappfinder.data.MaskTransformation;
import net.garsatix.myappfinder.io.model.IconPackInfo;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.receiver.PackageChangedReceiver;
import net.garsatix.myappfinder.service.ComponentSyncService;
import net.garsatix.myappfinder.ui.MainActivity;
import net.garsatix.myappfinder.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class IconPackTest {
    static final String PACK = "com.example.iconpack";
    /**
     * Resource id answered for the name "appfilter". getXml below ignores its argument, so any id
     * returns the test appfilter.xml parser.
     */
    static final int APPFILTER_ID = 0x7f7f0001;

    /** Installs an icon pack whose resources are this app's own plus the test appfilter.xml. */
    static void installPack() {
        final Context app = TestDevice.context();
        TestDevice.install(PACK, "Test Icons");
        // Gives the pack an activity for the launcher THEMES action, the action icon pack apps
        // declare, so the pack can be found through that intent filter.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(PACK, PACK + ".Main"), new IntentFilter("org.adw.launcher.THEMES"));
        Resources own = app.getResources();
        // The pack's Resources share the app's assets, so drawable names in appfilter.xml resolve
        // to this app's R.drawable ids. That is why every lookup except "appfilter" is sent to the
        // app's own package.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(),
                own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("appfilter") ? APPFILTER_ID : super.getIdentifier(name, type, app.getPackageName());
            }

            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(IconPackTest.class.getResourceAsStream("appfilter.xml"), "utf-8");
                    // XmlResourceParser is an interface, so a dynamic proxy forwards each call to
                    // the XmlPullParser method with the same name and parameters on the plain
                    // parser. Only methods that XmlPullParser itself declares are answered.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) ->
                                    XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes())
                                            .invoke(parser, args));
                } catch (Exception e) {
                    // getXml cannot throw checked exceptions, so a missing or unreadable test file
                    // fails the test here as an AssertionError.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Before
    @After
    public void reset() {
        // Annotated both @Before and @After, so shared singletons are reset when every test starts
        // and again when it ends.
        TestDevice.resetSingletons();
    }

    /**
     * Finds the visible row whose title equals label and reports whether its icon bitmap came from
     * the placeholder drawable. A label not among the visible rows throws rather than returning
     * false. The cast assumes row icons are BitmapDrawables.
     */
    private static boolean showsPlaceholder(MainActivity main, String label) {
        ViewGroup list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                Drawable icon = ((ImageView) row.findViewById(android.R.id.icon)).getDrawable();
                return shadowOf(((BitmapDrawable) icon).getBitmap()).getCreatedFromResId()
                        == R.drawable.place_holder_icon;
            }
        }
        throw new AssertionError(label + " not shown");
    }

    /** Opens settings and taps the icon pack row; returns the list of choices it shows. */
    private static ListView packChoices() {
        // setup() takes the activity through create, start and resume, so its preferences exist
        // before the click.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestDevice.clickPreference(settings, R.string.pref_icon_pack);
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    private static void choosePack(int position) {
        // A null view is enough because the position picks the entry; the id mirrors the position.
        packChoices().performItemClick(null, position, position);
        // Runs the main looper so the click's handlers finish before the caller checks settings.
        TestDevice.idle();
    }

    /**
     * Returns the pack icon id stored for componentId, or -1 when no catalogue row has that id.
     */
    private static int packIconOf(String componentId) {
        try (Cursor c = TestDevice.context().getContentResolver().query(ComponentsContract.CONTENT_URI,
                new String[] {"component_ip_icon_id"}, "component_id = ?", new String[] {componentId}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void chosenPackShowsItsIconsInMainList() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        installPack();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.runStartedServices();
        // The pack is itself an installed app, so three rows appear: Mail, Camera and Test Icons.
        TestDevice.waitFor(() -> TestDevice.shownLabels(main).size() == 3);
        assertTrue(showsPlaceholder(main, "Mail"));
        // Marking pro as bought first makes the choice apply at once instead of opening the
        // purchase dialog that packChoiceWaitsForProPurchase covers.
        AppSettings.getInstance().setProPurchased(true);

        ListView entries = packChoices();
        // Position 0 is the None entry and position 1 is the installed pack.
        assertEquals("None", entries.getAdapter().getItem(0).toString());
        assertEquals("Test Icons", entries.getAdapter().getItem(1).toString());
        entries.performItemClick(null, 1, 1);
        // The appfilter maps only Mail's component, as the map asserted below shows, so Mail gets
        // a pack icon while Camera keeps the placeholder.
        TestDevice.waitFor(() -> !showsPlaceholder(main, "Mail"));
        assertTrue(showsPlaceholder(main, "Camera"));
        assertEquals(PACK, AppSettings.getInstance().getIconPackPackage());

        // Picking None removes the pack setting, and Mail's placeholder returns.
        choosePack(0);
        TestDevice.waitFor(() -> showsPlaceholder(main, "Mail"));
        assertFalse(AppSettings.getInstance().hasIconPack());
    }

    @Test
    public void packChoiceWaitsForProPurchase() {
        installPack();
        // Without pro, choosing the pack opens a dialog titled "Icon pack" and leaves the pack
        // unset.
        choosePack(1);
        assertEquals("Icon pack", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        TestDevice.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppSettings.getInstance().hasIconPack());

        // The store refused; a test records the item as owned and the user taps Retry.
        InAppBillingService.getInstance().markOwned("pro", "{\"productId\":\"pro\"}", "c2ln");
        // With the item now owned, the second positive tap completes the purchase, stores the pack
        // and sets the pro flag.
        TestDevice.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestDevice.waitFor(() -> PACK.equals(AppSettings.getInstance().getIconPackPackage()));
        assertTrue(AppSettings.getInstance().isProPurchased());
    }

    @Test
    public void appfilterGivesIconMapAndRoundRobinMasks() throws Exception {
        installPack();
        IconPackLoader loader = new IconPackLoader(TestDevice.context(), PACK);
        // TreeMap sorts the keys so the toString order is fixed. One key is a package/activity
        // component id and the other is "ic/menu", each mapped to a drawable id.
        assertEquals("{com.example.mail/com.example.mail.Main=" + R.drawable.ic_star_border_black_24dp
                + ", ic/menu=" + R.drawable.ic_menu + "}", new TreeMap<>(loader.getIconMap()).toString());
        IconPackInfo info = loader.toIconPackInfo();
        // The appfilter declares two back images, one mask, no upon layer and a scale of 0.8.
        assertArrayEquals(new Integer[] {R.drawable.bg_accent_btn, R.drawable.ic_delete}, info.backDrawableIds);
        assertArrayEquals(new Integer[] {R.drawable.ic_menu}, info.maskDrawableIds);
        assertEquals(0, info.uponDrawableIds.length);
        assertEquals(0.8f, info.scale, 0f);

        AppSettings.getInstance().setIconPack(info);
        // Index 1 takes the second back image, ic_delete, with the only mask. Scale 0.8 is printed
        // with six decimals, and Locale.US keeps the point as the decimal separator.
        String key = String.format(Locale.US, "MaskTransformation(id=%s:0.800000:back:%d,mask:%d,upon:0,",
                PACK, R.drawable.ic_delete, R.drawable.ic_menu);
        assertTrue(MaskTransformation.forIndex(1).toString().startsWith(key));
        // Back images are handed out round robin. With two of them, index 2 wraps to the same
        // transformation as index 0 (2 mod 2 = 0), while index 1 differs.
        assertEquals(MaskTransformation.forIndex(0), MaskTransformation.forIndex(2));
        assertNotEquals(MaskTransformation.forIndex(0), MaskTransformation.forIndex(1));

        // A new process reads the pack back from its JSON.
        MaskTransformation.reset();
        // The private constructor builds a fresh AppSettings instead of returning the cached
        // singleton. It must therefore find the pack in what was stored, not in memory.
        Constructor<AppSettings> restart = AppSettings.class.getDeclaredConstructor();
        restart.setAccessible(true);
        assertEquals(PACK, restart.newInstance().getIconPackPackage());
        // After reset the transformations are rebuilt from the reloaded pack and keep the same
        // round robin.
        assertEquals(MaskTransformation.forIndex(0), MaskTransformation.forIndex(2));
    }

    /** What the system does on a change of the pack's package (Robolectric's own broadcast drops its data). */
    private static void packageChanged(String action) {
        // The intent carries a package: URI so the receiver can tell which package changed.
        // Running the started services makes the receiver's work finish before the caller asserts.
        new PackageChangedReceiver().onReceive(TestDevice.context(), new Intent(action, Uri.parse("package:" + PACK)));
        TestDevice.runStartedServices();
    }

    @Test
    public void packUpdateReappliesAndUninstallClears() {
        Context context = TestDevice.context();
        TestDevice.install("com.example.mail", "Mail");
        installPack();
        // Syncing first gives Mail a catalogue row that the applier can write the pack icon into.
        ComponentSyncService.requestSync(context, null);
        TestDevice.runStartedServices();
        new IconPackApplier(context).call(PACK);
        String mail = "com.example.mail/com.example.mail.Main";
        assertEquals(R.drawable.ic_star_border_black_24dp, packIconOf(mail));

        // Clearing the pack icon column on every row shows that the replace broadcast below writes
        // Mail's icon again.
        ContentValues none = new ContentValues();
        none.putNull("component_ip_icon_id");
        context.getContentResolver().update(ComponentsContract.CONTENT_URI, none, null, null);
        packageChanged(Intent.ACTION_PACKAGE_REPLACED);
        assertEquals(R.drawable.ic_star_border_black_24dp, packIconOf(mail));

        // The package is removed before the broadcast. Afterwards the pack setting is cleared and
        // forIndex has no transformation to return.
        TestDevice.uninstall(PACK);
        packageChanged(Intent.ACTION_PACKAGE_REMOVED);
        assertFalse(AppSettings.getInstance().hasIconPack());
        assertNull(MaskTransformation.forIndex(0));
    }
}
