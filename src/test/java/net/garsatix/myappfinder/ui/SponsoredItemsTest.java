/*
 * Robolectric tests for sponsored rows on the main screen and for the remote configuration that
 * feeds them. fetch writes key=value lines to a temporary file, points a system property at it and
 * fetches, so the RemoteConfig singleton, which lasts for the whole sandbox, reads this test's
 * values. The after hook fetches an empty file and then clears the property, so each test starts
 * from defaults. The tests check where a sponsored row is placed in each view mode, its store and
 * hide actions, how items and positions are parsed, and that defaults hold when no file is set.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.model.WebAppItem;
import net.garsatix.myappfinder.data.RemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SponsoredItemsTest {
    /**
     * Name of the system property that holds the path of the file RemoteConfig reads on fetch.
     */
    private static final String SETTING = "myappfinder.remoteConfigFile";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Serves values from a remote-config file and fetches them (RemoteConfig lives for the sandbox). */
    private void fetch(String values) throws IOException {
        // A new file on each call keeps values apart; the rule deletes the folder after the test.
        File file = folder.newFile();
        Files.write(file.toPath(), values.getBytes(StandardCharsets.UTF_8));
        System.setProperty(SETTING, file.getPath());
        RemoteConfig.getInstance().fetchRemoteConfig();
    }

    @After
    public void backToDefaults() throws IOException {
        // The empty fetch runs before the property is cleared, so the values this test loaded are
        // replaced instead of staying in the singleton for the next test.
        fetch("");
        System.clearProperty(SETTING);
    }

    private static void pickFromRowMenu(MainActivity activity, int row, int itemId) {
        ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
        // A long click opens the row's popup menu; the item is then chosen by calling the popup's
        // click listener directly with the item found by id.
        list.getChildAt(row).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Starts the main screen over two apps, with a sponsored game at the given list and grid positions. */
    private MainActivity startWithSponsoredGame(String positions) throws IOException {
        // Show percent 100 makes the sponsored row always appear; each item has four
        // comma-separated fields: a package, two labels and an icon URI.
        fetch(positions + "sponsored_show_percent=100\n"
                + "sponsored_items=com.sponsor.game,Game,게임,android.resource://net.garsatix.myappfinder/drawable/ic_menu\n");
        TestDevice.installBrowser();
        TestDevice.install("com.example.mail", "Mail");
        return TestDevice.startMain(3).get();
    }

    @Test
    public void sponsoredRowSitsAtItsPositionWithStoreAndHide() throws IOException {
        // Position 1 in both views places the game second, after one installed app.
        MainActivity activity = startWithSponsoredGame("sponsored_positions_list=1+1\nsponsored_positions_grid=1+1\n");
        assertEquals("Game", TestDevice.shownLabels(activity).get(1));

        pickFromRowMenu(activity, 1, R.id.menu_store);
        // The store action opens the Play Store details page of the sponsored package.
        assertEquals("https://play.google.com/store/apps/details?id=com.sponsor.game",
                shadowOf(activity).getNextStartedActivity().getDataString());

        pickFromRowMenu(activity, 1, R.id.menu_hide);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertFalse(TestDevice.shownLabels(activity).contains("Game"));
        // The hidden package is stored in the SponsoredManager preferences under hide_packages,
        // not only removed from the current list.
        assertTrue(activity.getSharedPreferences("SponsoredManager", Context.MODE_PRIVATE)
                .getStringSet("hide_packages", null).contains("com.sponsor.game"));
    }

    @Test
    public void sponsoredRowStaysAtEachViewsPositionOnToggle() throws IOException {
        // The starting view puts the row at index 1, the grid value; after toggling the view mode
        // it moves to 2, the list value, so each view keeps its own position.
        MainActivity activity = startWithSponsoredGame("sponsored_positions_list=2+1\nsponsored_positions_grid=1+1\n");
        assertEquals(1, TestDevice.shownLabels(activity).indexOf("Game"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_mode));
        TestDevice.idle();
        assertEquals(2, TestDevice.shownLabels(activity).indexOf("Game"));
    }

    @Test
    public void aPositionPastTheListEndShowsNoSponsoredRow() throws IOException {
        // Grid position 5 with a single installed app: the row is dropped rather than appended at
        // the end.
        fetch("sponsored_positions_grid=5+1\nsponsored_show_percent=100\nsponsored_items=com.sponsor.game,Game,게임,u\n");
        TestDevice.install("com.example.mail", "Mail");
        assertEquals(Arrays.asList("Mail"), TestDevice.shownLabels(TestDevice.startMain(1).get()));
    }

    @Test
    public void fetchedValuesAreParsedAndHiddenItemsLeftOut() throws IOException {
        // The package is hidden before the fetch, so the filter also applies to items parsed
        // later.
        SponsoredManager.getInstance().hidePackage(new WebAppItem("com.sponsor.hidden", "H", "하", "u"));
        // Entries are split on ';' with spaces around them allowed. The two-field entry is
        // dropped, the hidden package is left out, the five-field entry is kept, and the trailing
        // ';' adds no item.
        fetch("sponsored_positions_list=2+1\nsponsored_positions_grid=5+1\n"
                + "sponsored_items=com.sponsor.a,A,가,u; com.sponsor.short,S ;com.sponsor.hidden,H,하,u;"
                + "com.sponsor.b,B,나,u,extra;\n");
        RemoteConfig config = RemoteConfig.getInstance();
        // With a range of 1, each next position is the base value: 2 for the list and 5 for the
        // grid.
        assertEquals(2, config.nextListPosition());
        assertEquals(5, config.nextGridPosition());
        List<String> packages = new ArrayList<>();
        for (WebAppItem item : config.getSponsoredItems()) {
            packages.add(item.getPackageName());
        }
        // Sorted because the test does not rely on the order that getSponsoredItems returns.
        packages.sort(null);
        assertEquals(Arrays.asList("com.sponsor.a", "com.sponsor.b"), packages);

        // A value without '+' has no range: the row goes to the top.
        fetch("sponsored_positions_grid=5\n");
        // The same instance fetched earlier reflects the new values, so the singleton is updated
        // in place.
        assertEquals(0, config.nextGridPosition());
    }

    @Test
    public void defaultsComeFromXmlAndStayWhenFetchFails() throws IOException {
        // With no file set, the fetch falls back to the XML defaults: sponsored rows off, no
        // items, and a list position from 3 to 7.
        System.clearProperty(SETTING);
        RemoteConfig config = RemoteConfig.getInstance();
        config.fetchRemoteConfig();
        assertFalse(config.shouldShowSponsored());
        assertTrue(config.getSponsoredItems().isEmpty());
        int list = config.nextListPosition();
        // The drawn position is the assertion message, so a failure shows the value.
        assertTrue(list + "", list >= 3 && list < 8);

        fetch("sponsored_show_percent=100\n");
        // The fetch without a file keeps the values from the last successful fetch instead of
        // going back to the defaults.
        System.clearProperty(SETTING);
        config.fetchRemoteConfig();
        assertTrue(config.shouldShowSponsored());
    }
}
