/*
 * Tests the search field on the main list: matching by typed text, Hangul initial-consonant
 * matching, the empty view's store search, the clear button, and voice input. handle() installs a
 * package and registers an intent filter on its Main activity, so a store or voice intent has a
 * handler. A voice result is delivered back to the activity and fills the field.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The label is the package name itself.
     */
    private static void handle(String packageName, IntentFilter filter) {
        TestDevice.install(packageName, packageName);
        shadowOf(TestDevice.context().getPackageManager())
                .addIntentFilterForActivity(new ComponentName(packageName, packageName + ".Main"), filter);
    }

    @Test
    public void typingShowsMatchingAppsAndTheEmptyViewSearchesTheStore() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.maps", "Maps");
        TestDevice.install("com.kakao.talk", "카카오톡");
        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addCategory(Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        handle("com.example.store", store);
        // Four apps: the three above plus the store package.
        MainActivity activity = TestDevice.startMain(4).get();
        EditText input = (EditText) activity.findViewById(android.R.id.input);

        // "ma" matches both Mail and Maps; sets make the check ignore order.
        input.setText("ma");
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Mail", "Maps")), new HashSet<>(TestDevice.shownLabels(activity)));
        // While searching, the sort spinner is hidden and the enter hint is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.sort_spinner).getVisibility());
        ArrayList<View> hints = new ArrayList<>();
        activity.findViewById(R.id.coordinator).findViewsWithText(hints,
                activity.getString(R.string.enter_hint), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, hints.get(0).getVisibility());

        // ㅋㅋㅇ are the initial consonants of 카, 카 and 오, the first three syllables of 카카오톡.
        input.setText("ㅋㅋㅇ");
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).equals(Arrays.asList("카카오톡")));

        // Nothing matches "zz top", so the empty view with the store button is shown.
        input.setText("zz top");
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).isEmpty());
        activity.findViewById(R.id.search_on_play_store).performClick();
        // The query goes into a market search URI with the space encoded as %20; com.example.store
        // handles it.
        assertEquals("market://search?q=zz%20top", shadowOf(activity).getNextStartedActivity().getDataString());

        // Clear empties the field, and the voice button shows again.
        activity.findViewById(R.id.clear).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voice).getVisibility());
    }

    @Test
    public void voiceResultFillsTheSearchField() {
        // Registers a speech recognizer so the voice button has an activity to start.
        handle("com.example.voice", new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        MainActivity activity = TestDevice.startMain(1).get();
        activity.findViewById(R.id.voice).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());

        Intent result = new Intent();
        result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("voice")));
        // Delivers the result as the answer to the voice request; its first entry, "voice", fills
        // the field.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("voice", ((EditText) activity.findViewById(android.R.id.input)).getText().toString());
    }
}
