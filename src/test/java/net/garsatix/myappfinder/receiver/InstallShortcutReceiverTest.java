/*
 * Tests the receiver for the launcher INSTALL_SHORTCUT broadcast. A shortcut is stored as a
 * catalogue row with an empty component_package, its name trimmed and shortened, and its icon and
 * intent written to files. Tapping the row relaunches the same intent with its extras, and
 * uninstalling from the row's menu deletes the row and both files. The second test pins which part
 * of the intent becomes the row id.
 */
package net.garsatix.myappfinder.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.data.WebAppFiles;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallShortcutReceiverTest {

    /**
     * Sends the broadcast the way an app asking for a launcher shortcut does, with the target
     * intent and name in the standard extras. Idling lets the main looper deliver it.
     */
    private static void install(Intent shortcut, String name) {
        TestDevice.context().sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, name));
        TestDevice.idle();
    }

    /**
     * Reads one column of the shortcut rows, which are the rows whose component_package is the
     * empty string. Ordering by _id keeps the insertion order.
     */
    private static List<String> rows(String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = TestDevice.context().getContentResolver().query(ComponentsContract.CONTENT_URI,
                new String[] {column}, "component_package = ''", null, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void shortcutIsSavedLaunchedWithItsIntentAndRemoved() throws Exception {
        // The target app is installed so the shortcut's component exists on the device.
        TestDevice.install("com.kakao.talk", "KakaoTalk");
        Intent shortcut = new Intent("com.kakao.talk.intent.action.ENTER_CHAT_ROOM")
                .setComponent(new ComponentName("com.kakao.talk", "com.kakao.talk.Main"))
                .setData(Uri.parse("kakaotalk://room/42")).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("chatRoomId", 42L).putExtra("title", "Family").putExtra("muted", true);
        install(shortcut, "  Family chat room with everyone  ");
        String id = "action://com.kakao.talk.intent.action.ENTER_CHAT_ROOM/42";
        assertEquals(List.of(id), rows("component_id"));
        // The name is trimmed and then cut to 20 characters plus an ellipsis: "Family chat room
        // wit" is exactly 20 characters.
        assertEquals(List.of("Family chat room wit…"), rows("component_label"));
        assertTrue(WebAppFiles.getIconFile(TestDevice.context(), id).exists());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.runStartedServices();
        TestDevice.waitFor(() -> TestDevice.shownLabels(main).contains("Family chat room wit…"));
        // Uses the label's index as the child index, which relies on shownLabels following the
        // list's child order.
        View row = ((ViewGroup) main.findViewById(android.R.id.list))
                .getChildAt(TestDevice.shownLabels(main).indexOf("Family chat room wit…"));
        row.performClick();
        Intent launched = shadowOf(main).getNextStartedActivity();
        // Action, component, data, categories and the long, string and boolean extras all survive
        // being stored and read back.
        assertEquals(shortcut.getAction(), launched.getAction());
        assertEquals(shortcut.getComponent(), launched.getComponent());
        assertEquals(shortcut.getData(), launched.getData());
        assertEquals(shortcut.getCategories(), launched.getCategories());
        assertEquals(42L, launched.getLongExtra("chatRoomId", 0));
        assertEquals("Family", launched.getStringExtra("title"));
        assertTrue(launched.getBooleanExtra("muted", false));

        // Long-pressing opens the row's popup menu. Its uninstall item asks for confirmation,
        // which the positive button then gives.
        row.performLongClick();
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_uninstall));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal is awaited rather than checked at once, first for the row and then for both
        // files.
        TestDevice.waitFor(() -> rows("component_id").isEmpty());
        TestDevice.waitFor(() -> {
            // The file lookups may throw checked exceptions, which this lambda cannot pass on, so
            // they are rethrown as AssertionError.
            try {
                return !WebAppFiles.getIconFile(TestDevice.context(), id).exists()
                        && !WebAppFiles.getIntentFile(TestDevice.context(), id).exists();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void shortcutIdPriority() {
        String chrome = "com.google.android.apps.chrome.webapps.WebappManager.ACTION_START_WEBAPP";
        install(new Intent(chrome, Uri.parse("https://data.example.com/"))
                .putExtra("org.chromium.chrome.browser.webapp_url", "https://app.example.com/"), "App");
        install(new Intent(chrome, Uri.parse("https://data.example.com/")), "Data");
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://files.example.com/")), "Ftp");
        // An intent with no action is still filed under the VIEW action.
        install(new Intent(), "Plain");
        List<String> ids = rows("component_id");
        assertEquals("https://app.example.com/", ids.get(0));
        assertEquals("https://data.example.com/", ids.get(1));
        // The suffix is 36 characters of hex digits and dashes, the length of a UUID string.
        assertTrue(ids.get(2), ids.get(2).matches("action://android.intent.action.VIEW/[-0-9a-f]{36}"));
        assertTrue(ids.get(3), ids.get(3).matches("action://android.intent.action.VIEW/[-0-9a-f]{36}"));
        // The two generated suffixes differ, so these two shortcuts get separate rows.
        assertFalse(ids.get(2).equals(ids.get(3)));
    }
}
