/*
 * Tests HangulComposer's Hangul handling. keyboardIndexes gives every form a word passes through
 * as it is typed jamo by jamo, addSearchKeys builds keys from initial consonants, and extractJamo
 * reduces mixed text to initials grouped by word.
 */
package net.garsatix.myappfinder.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HangulComposerTest {

    @Test
    public void keyboardIndexesComposeCompoundFinalsAndMedials() {
        List<String> neok = HangulComposer.getInstance().keyboardIndexes("넋");
        assertEquals(Arrays.asList("ㄴ", "너", "넉", "넋"), neok);
        List<String> dalgi = HangulComposer.getInstance().keyboardIndexes("달기");
        // A final ㄹ followed by ㄱ is first read as the compound final in 닭. Once the vowel ㅣ
        // arrives, ㄱ moves to the next syllable, giving 달ㄱ and then 달기.
        assertEquals(Arrays.asList("ㄷ", "다", "달", "닭", "달ㄱ", "달기"), dalgi);
        assertTrue(HangulComposer.getInstance().keyboardIndexes("과").contains("과"));
    }

    @Test
    public void searchKeysAddInitialsWithSimplifiedAndDoubledForms() {
        List<String> keys = new ArrayList<>();
        HangulComposer.addSearchKeys(keys, "까치 고기");
        // The keys come in this order: the plain initials, then ㄲ reduced to ㄱ, then the second
        // word's ㄱㄱ merged into ㄲ.
        assertEquals(Arrays.asList("ㄲㅊ ㄱㄱ", "ㄱㅊ ㄱㄱ", "ㄲㅊ ㄲ"), keys);
    }

    @Test
    public void wordsApartByOtherCharactersKeepOneSpaceBetweenInitials() {
        assertEquals("ㅋㅋㅇ ㅌㅅ", HangulComposer.extractJamo("카카오 T 택시"));
    }
}
