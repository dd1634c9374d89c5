/*
 * Robolectric tests of the per-app tags screen, opened from a row's popup on the main screen, and
 * of searching the main screen by tag. The tag input is the last child of the tags list, so every
 * adapter count subtracts one for it. A saved tag reaches search only after the started service
 * runs, so the helpers run services by hand before the main screen's results are awaited with
 * waitFor.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /** Opens the tags screen of label's app from the main screen's item menu. */
    private static TagsActivity openTags(MainActivity main, String label) {
        // The long click opens the row popup; the tags item starts TagsActivity, and that intent
        // is captured and used to build the screen.
        TestDevice.row(main, label).performLongClick();
        TestDevice.clickPopupItem(R.id.menu_tags);
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the screen load the app's tags before the test uses it.
        TestDevice.idle();
        return tags;
    }

    private static EditText input(TagsActivity tags) {
        ListView list = (ListView) tags.findViewById(android.R.id.list);
        // The input is always the last list child, after one row per tag.
        return (EditText) list.getChildAt(list.getChildCount() - 1);
    }

    private static void add(EditText input, String tag) {
        input.setText(tag);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A tag is only stored once its started service runs, so this must happen before any
        // search.
        TestDevice.runStartedServices();
    }

    private static void search(MainActivity main, String text) {
        ((TextView) main.findViewById(android.R.id.input)).setText(text);
        TestDevice.idle();
    }

    @Test
    public void addedTagFindsTheApp() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        MainActivity main = TestDevice.startMain(2).get();
        TagsActivity tags = openTags(main, "Mail");
        assertEquals("Mail", ((TextView) tags.findViewById(android.R.id.title)).getText().toString());

        EditText input = input(tags);
        input.setText("work");
        // Enter is sent as a down and up pair, to cover the hardware key path rather than the
        // editor action that add uses.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestDevice.runStartedServices();

        search(main, "work");
        // The search result is polled, not checked once, and must be exactly Mail, so Camera is
        // not matched.
        TestDevice.waitFor(() -> TestDevice.shownLabels(main).equals(java.util.Arrays.asList("Mail")));
    }

    @Test
    public void blankDuplicateLimitAndDelete() {
        TestDevice.install("com.example.mail", "Mail");
        MainActivity main = TestDevice.startMain(1).get();
        TagsActivity tags = openTags(main, "Mail");
        EditText input = input(tags);
        ListView list = (ListView) tags.findViewById(android.R.id.list);

        // A blank tag is not added: after "  " and "work", the count without the input row is 1.
        add(input, "  ");
        add(input, "work");
        assertEquals(1, list.getAdapter().getCount() - 1);
        // A duplicate stays in the input, starts an animation on it and leaves the count at 1.
        add(input, "work");
        assertEquals("work", input.getText().toString());
        assertNotNull(input.getAnimation());
        assertEquals(1, list.getAdapter().getCount() - 1);

        // tag2 to tag7 bring the total to seven, and at that count the input is disabled.
        for (int i = 2; i <= 7; i++) {
            add(input, "tag" + i);
        }
        assertFalse(input.isEnabled());
        assertEquals(7, list.getAdapter().getCount() - 1);

        // Scrolling to the top makes sure the "work" row is laid out, so it can be found.
        list.setSelection(0);
        TestDevice.idle();
        TestDevice.row(tags, "work").findViewById(R.id.delete).performClick();
        TestDevice.runStartedServices();
        // Deleting one tag takes the count below seven and enables the input again.
        assertTrue(input.isEnabled());
        assertEquals(6, list.getAdapter().getCount() - 1);
        search(main, "work");
        // The deleted tag no longer finds the app, while a remaining tag still does.
        TestDevice.waitFor(() -> TestDevice.shownLabels(main).isEmpty());
        search(main, "tag7");
        TestDevice.waitFor(() -> TestDevice.shownLabels(main).contains("Mail"));
    }
}
