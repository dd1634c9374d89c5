/*
 * Checks the search index rows that ComponentIndexService writes for each catalogue component.
 * Each row pairs an index_name with an index_hit. Prefixes at the start of a label score 0, while
 * strings inside a word score -1. Package names are split at their dots into spaced pieces, and
 * Hangul labels add initials, syllable prefixes and the forms passed through while typing. A tag
 * added later appears after reindexing.
 */
package net.garsatix.myappfinder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HitsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComponentIndexTest {

    /** index_name to index_hit of the component's index rows. */
    private static Map<String, Integer> indexRows(String componentId) {
        // Index rows point at the catalogue's numeric _id, not at the component id string, so that
        // id is looked up first.
        String rowId = TestDevice.row(ComponentsContract.CONTENT_URI, componentId, "_id")[0];
        Map<String, Integer> rows = new HashMap<>();
        try (Cursor c = TestDevice.context().getContentResolver().query(HitsContract.CONTENT_URI,
                new String[] {"index_name", "index_hit"}, "index_component_row_id = ?", new String[] {rowId}, null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(0), c.getInt(1));
            }
        }
        return rows;
    }

    @Test
    public void indexHoldsLabelPackageTagAndHangulKeys() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.kakao.talk", "카카오톡");
        ComponentSyncService.forceSync(TestDevice.context());
        TestDevice.runStartedServices();

        Map<String, Integer> mail = indexRows("com.example.mail/com.example.mail.Main");
        // "ma" opens the label Mail and scores 0, while "ai" sits inside the word and scores -1.
        assertEquals(Integer.valueOf(0), mail.get("ma"));
        assertEquals(Integer.valueOf(-1), mail.get("ai"));
        // From com.example.mail, the dots become spaces and the pieces are indexed as "example ma"
        // and "e mail", but never with a leading space.
        assertTrue(mail.containsKey("example ma"));
        assertTrue(mail.containsKey("e mail"));
        assertFalse(mail.containsKey(" mail"));

        Map<String, Integer> kakao = indexRows("com.kakao.talk/com.kakao.talk.Main");
        // From 카카오톡: the initials ㅋㅋㅇㅌ, the syllable prefix 카카오, and 캌, the form seen while typing
        // 카카 when the second ㅋ briefly joins the first syllable.
        assertTrue(kakao.containsKey("ㅋㅋㅇㅌ"));
        assertTrue(kakao.containsKey("카카오"));
        assertTrue(kakao.containsKey("캌"));
        assertTrue(kakao.containsKey("kakao talk"));

        ContentValues tag = new ContentValues();
        tag.put("tag_name", "Inbox");
        TestDevice.context().getContentResolver().insert(
                ComponentsContract.tagsUri("com.example.mail/com.example.mail.Main"), tag);
        ComponentIndexService.startIndex(TestDevice.context(), "com.example.mail/com.example.mail.Main");
        TestDevice.runStartedServices();
        // Tag names enter the index lowercased once the component is indexed again.
        assertTrue(indexRows("com.example.mail/com.example.mail.Main").containsKey("inbox"));
    }
}
