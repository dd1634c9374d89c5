/*
 * Converts between precomposed Hangul syllables and their jamo with the Unicode formula, using
 * static index maps and pair lookups that are built when the class loads. The static helpers turn
 * a name into search keys made of each syllable's initial consonant. They also add variants with
 * tense consonants simplified or with doubled pairs merged. The instance methods split text into
 * single jamo, breaking compound vowels and finals into two parts, and hand that sequence to
 * KeyboardIndexBuilder to get the strings seen while typing it.
 */
package net.garsatix.myappfinder.data;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class HangulComposer {

    /**
     * Initial consonants in Unicode index order; an initial's position here is the multiplier of
     * 588 in a syllable's code.
     */
    static final char[] initials = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /**
     * Vowels in Unicode order, contiguous from U+314F, so subtracting medials[0] from a vowel
     * gives its index; KeyboardIndexBuilder relies on that.
     */
    static final char[] medials = {
            'ㅏ', 'ㅐ', 'ㅑ', 'ㅒ', 'ㅓ', 'ㅔ', 'ㅕ', 'ㅖ', 'ㅗ', 'ㅘ', 'ㅙ',
            'ㅚ', 'ㅛ', 'ㅜ', 'ㅝ', 'ㅞ', 'ㅟ', 'ㅠ', 'ㅡ', 'ㅢ', 'ㅣ'
    };

    /**
     * Final consonants in index order; slot 0 is the no-final case, so finalIdx 0 means no final,
     * and char 0 becomes a key of finalIndexMap.
     */
    static final char[] finals = {
            0, 'ㄱ', 'ㄲ', 'ㄳ', 'ㄴ', 'ㄵ', 'ㄶ', 'ㄷ', 'ㄹ', 'ㄺ',
            'ㄻ', 'ㄼ', 'ㄽ', 'ㄾ', 'ㄿ', 'ㅀ', 'ㅁ', 'ㅂ', 'ㅄ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /**
     * Tense consonants; jamoSimplified and doubledJamo hold their plain and two-letter forms at
     * the same positions, and both replace methods depend on that alignment.
     */
    public static final String[] jamoDecomposed = {
            "ㄲ", "ㅆ", "ㅉ", "ㄸ", "ㅃ"
    };
    private static final String[] jamoSimplified = {
            "ㄱ", "ㅅ", "ㅈ", "ㄷ", "ㅂ"
    };
    public static final String[] doubledJamo = {
            "ㄱㄱ", "ㅅㅅ", "ㅈㅈ", "ㄷㄷ", "ㅂㅂ"
    };

    private static final Map<Character, Integer> initialIndexMap = buildIndexMap(initials);
    private static final Map<Character, Integer> finalIndexMap = buildIndexMap(finals);
    private static final Map<Character, char[]> medialDecompositions = buildMedialDecompositions();
    private static final Map<Character, char[]> finalDecompositions = buildFinalDecompositions();

    /**
     * Built from the decomposition maps declared just above; static fields initialize in textual
     * order, so placing these before them would read null maps.
     */
    private static final SparseArray<Character> medialLookup = buildLookup(medialDecompositions);
    private static final SparseArray<Character> finalLookup = buildLookup(finalDecompositions);


    private static final HangulComposer instance = new HangulComposer();

    // Unicode syllable: 0xAC00 + initial * 588 + medial * 28 + final
    public static char composeSyllable(int initialIdx, int medialIdx) {
        // With no final the last term is 0; e.g. initial 0 (ㄱ) and medial 0 (ㅏ) give 0xAC00, which
        // is 가.
        return (char) (0xAC00 + initialIdx * 588 + medialIdx * 28);
    }

    public static char composeSyllable(int initialIdx, int medialIdx, int finalIdx) {
        // finalIdx is a position in finals from 0 to 27; e.g. (0, 0, 18) gives 0xAC12, 값 with ㅄ as
        // its final. No index is range-checked.
        return (char) (0xAC00 + initialIdx * 588 + medialIdx * 28 + finalIdx);
    }

    public static int initialIndex(char jamo) {
        // The map result is unboxed, so a jamo that is not one of the 19 initials, such as ㄳ,
        // throws NullPointerException.
        return initialIndexMap.get(jamo);
    }

    private static int compositeKey(char a, char b) {
        // Offsets from ㄱ run from 0 (ㄱ) to 50 (ㅣ), all below 64, so each ordered pair gets a
        // distinct key; e.g. (ㅗ, ㅏ) is 38 + 30 × 64 = 1958.
        return (a - initials[0]) + (b - initials[0]) * 64;
    }

    /**
     * Inverts a decomposition map so the composite key of the two parts finds the compound jamo.
     */
    private static SparseArray<Character> buildLookup(Map<Character, char[]> decompositions) {
        SparseArray<Character> result = new SparseArray<Character>();
        for (Map.Entry<Character, char[]> entry : decompositions.entrySet()) {
            char[] decomp = entry.getValue();
            result.put(compositeKey(decomp[0], decomp[1]), entry.getKey());
        }
        return result;
    }

    public static Character combineMedial(char prev, Character c) {
        // Returns null when the pair forms no compound vowel, e.g. ㅏ then ㅗ, since only the order
        // listed in buildMedialDecompositions is stored.
        return medialLookup.get(compositeKey(prev, c));
    }

    private static final Map<Character, Integer> buildIndexMap(char[] jamo) {
        // Maps each jamo to its array position; for finals this includes char 0 at position 0.
        Map<Character, Integer> index = new ArrayMap<Character, Integer>(jamo.length);
        int i = 0;
        for (char c : jamo) {
            index.put(c, i++);
        }
        return index;
    }

    public static HangulComposer getInstance() {
        return instance;
    }

    /**
     * Adds the initial-consonant string, then its tense-simplified form, then its doubled-merged
     * form, skipping forms that change nothing; e.g. 까치 adds ㄲㅊ and ㄱㅊ, and 가가 adds ㄱㄱ and ㄲ.
     */
    public static void addSearchKeys(Collection<String> keys, String name) {
        String jamo = extractJamo(name);
        if (!TextUtils.isEmpty(jamo)) {
            keys.add(jamo);

            String simplifiedJamo = simplifyJamo(jamo);
            if (simplifiedJamo != null) {
                keys.add(simplifiedJamo);
            }

            String decomposedJamo = replaceDoubledJamo(jamo);
            if (decomposedJamo != null) {
                keys.add(decomposedJamo);
            }
        }
    }

    public static boolean isFinalJamo(Character c) {
        // True for any entry of finals, including char 0 from the empty slot; KeyboardIndexBuilder
        // uses it to decide whether a consonant can close a syllable.
        return finalIndexMap.containsKey(c);
    }

    public static int finalIndex(char jamo) {
        // Unboxed like initialIndex: a consonant absent from finals, such as ㄸ, throws
        // NullPointerException.
        return finalIndexMap.get(jamo);
    }


    public static Character combineFinal(char prev, Character c) {
        // Looks up two final consonants in typing order, e.g. ㄹ then ㄱ gives ㄺ; null when they do
        // not combine.
        return finalLookup.get(compositeKey(prev, c));
    }

    /**
     * Compound vowels and their parts in typing order; decompose and combineMedial share these
     * pairs, so a split vowel is rebuilt the same way.
     */
    private static Map<Character, char[]> buildMedialDecompositions() {
        Map<Character, char[]> decompositions = new ArrayMap<Character, char[]>();
        decompositions.put('ㅘ', new char[]{'ㅗ', 'ㅏ'});
        decompositions.put('ㅙ', new char[]{'ㅗ', 'ㅐ'});
        decompositions.put('ㅚ', new char[]{'ㅗ', 'ㅣ'});
        decompositions.put('ㅝ', new char[]{'ㅜ', 'ㅓ'});
        decompositions.put('ㅞ', new char[]{'ㅜ', 'ㅔ'});
        decompositions.put('ㅟ', new char[]{'ㅜ', 'ㅣ'});
        decompositions.put('ㅢ', new char[]{'ㅡ', 'ㅣ'});
        return decompositions;
    }

    public static String extractJamo(String chars) {
        // Each syllable contributes its initial, each initial consonant itself and every other
        // char a space; spaces are collapsed and trimmed afterwards, so "My 앱" gives "   ㅇ", then
        // " ㅇ", then "ㅇ".
        int num = 0;
        StringBuffer sb = new StringBuffer();
        char ch;
        for (int i = 0, n = chars.length(); i < n; i++) {
            if (isSyllable(ch = chars.charAt(i))) {
                sb.append(initialOf(ch));
                num++;
            } else if (isInitialJamo(ch)) {
                sb.append(ch);
                num++;
            } else {
                sb.append(' ');
            }
        }
        // Null rather than empty when no initial was found, including for an empty input; a null
        // argument throws at length().
        if (num < 1) {
            return null;
        }
        String result = sb.toString();
        result = result.replaceAll(" +", " ");
        result = result.trim();
        return result;
    }

    /**
     * ㄲ and ㅆ are listed as finals made of two identical consonants, so decompose splits a ㄲ final
     * into ㄱ, ㄱ while a ㄲ initial stays whole.
     */
    private static Map<Character, char[]> buildFinalDecompositions() {
        Map<Character, char[]> decompositions = new ArrayMap<Character, char[]>();
        decompositions.put('ㄲ', new char[]{'ㄱ', 'ㄱ'});
        decompositions.put('ㄳ', new char[]{'ㄱ', 'ㅅ'});
        decompositions.put('ㄵ', new char[]{'ㄴ', 'ㅈ'});
        decompositions.put('ㄶ', new char[]{'ㄴ', 'ㅎ'});
        decompositions.put('ㄺ', new char[]{'ㄹ', 'ㄱ'});
        decompositions.put('ㄻ', new char[]{'ㄹ', 'ㅁ'});
        decompositions.put('ㄼ', new char[]{'ㄹ', 'ㅂ'});
        decompositions.put('ㄽ', new char[]{'ㄹ', 'ㅅ'});
        decompositions.put('ㄾ', new char[]{'ㄹ', 'ㅌ'});
        decompositions.put('ㄿ', new char[]{'ㄹ', 'ㅍ'});
        decompositions.put('ㅀ', new char[]{'ㄹ', 'ㅎ'});
        decompositions.put('ㅄ', new char[]{'ㅂ', 'ㅅ'});
        decompositions.put('ㅆ', new char[]{'ㅅ', 'ㅅ'});
        return decompositions;
    }

    /**
     * Linear scan over the 19 initials; vowels and compound-only consonants such as ㄳ give false.
     */
    private static boolean isInitialJamo(char ch) {
        boolean result = false;
        for (char i : initials) {
            if (i == ch) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static char initialOf(char syllable) {
        // Integer division by 588 drops medial and final; callers pass only chars isSyllable
        // accepted, so the index is 0 to 18.
        int code = (syllable - 0xAC00) / 588;
        return initials[code];
    }

    public static String simplifyJamo(String jamo) {
        if (TextUtils.isEmpty(jamo)) {
            return null;
        }

        int num = 0;
        // Replaces each tense consonant with its plain form, e.g. ㄲㅆ becomes ㄱㅅ; num counts how
        // many kinds were found.
        for (int i = 0; i < jamoDecomposed.length; ++i) {
            String original = jamoDecomposed[i];
            if (jamo.contains(original)) {
                jamo = jamo.replaceAll(original, jamoSimplified[i]);
                ++num;
            }
        }
        // Null signals that nothing changed, so addSearchKeys does not add a copy of the input;
        // replaceDoubledJamo follows the same rule.
        if (num < 1) {
            return null;
        }

        return jamo;
    }

    public static String replaceDoubledJamo(String jamo) {
        if (TextUtils.isEmpty(jamo)) {
            return null;
        }

        int num = 0;
        // Merges pairs of identical plain consonants into tense ones; replaceAll scans left to
        // right without overlap, so ㄱㄱㄱ becomes ㄲㄱ.
        for (int i = 0; i < doubledJamo.length; ++i) {
            String original = doubledJamo[i];
            if (jamo.contains(original)) {
                jamo = jamo.replaceAll(original, jamoDecomposed[i]);
                ++num;
            }
        }
        if (num < 1) {
            return null;
        }

        return jamo;
    }

    private static boolean isSyllable(char c) {
        // U+AC00 to U+D7A3 is the whole precomposed block, 19 × 21 × 28 = 11172 codes.
        return (0xAC00 <= c && c <= 0xD7A3);
    }

    public static boolean isJamoOnly(String search) {
        char c;
        boolean isJamoOnly = true;
        // Only consonants U+3131 (ㄱ) to U+314E (ㅎ) pass, so any vowel, space or syllable makes
        // this false; an empty string gives true.
        for (int i = 0, n = search.length(); i < n; i++) {
            if ((c = search.charAt(i)) < 0x3131 || c > 0x314E) {
                isJamoOnly = false;
                break;
            }
        }
        return isJamoOnly;
    }

    private boolean containsSyllable(String s) {
        boolean result = false;
        for (int i = 0, n = s.length(); i < n; i++) {
            if (isSyllable(s.charAt(i))) {
                result = true;
                break;
            }
        }
        return result;
    }

    public List<Character> decompose(String s) {
        // Null, not an empty list, when no syllable is present; keyboardIndexes turns that into an
        // empty list.
        if (!containsSyllable(s)) {
            return null;
        }

        //decompose
        List<Character> jamos = new ArrayList<Character>();
        for (int i = 0, n = s.length(); i < n; i++) {
            char syllable = s.charAt(i);
            if (!isSyllable(syllable)) {
                jamos.add(syllable);
                continue;
            }

            // Reverses the formula: e.g. 값 is 0xAC12, code 18, giving initial 0, medial 0 and
            // final 18 (ㅄ).
            int syllableCode = syllable - 0xAC00;
            int initialIndex = syllableCode / 588;
            if (initialIndex < 0 || initialIndex >= initials.length) {
                jamos.add(syllable);
                continue;
            }
            syllableCode = syllableCode - initialIndex * 588;
            int medialIndex = syllableCode / 28;
            int finalIndex = syllableCode - (medialIndex * 28);

            jamos.add(initials[initialIndex]);
            char medial = medials[medialIndex];
            // Compound vowels are emitted as their two parts, e.g. ㅘ as ㅗ then ㅏ, so
            // KeyboardIndexBuilder can replay them one key at a time.
            if (medialDecompositions.containsKey(medial)) {
                final char[] smallerParts = medialDecompositions.get(medial);
                jamos.add(smallerParts[0]);
                jamos.add(smallerParts[1]);
            } else {
                jamos.add(medials[medialIndex]);
            }
            // Final index 0 adds nothing; 값 ends up as ㄱ, ㅏ, ㅂ, ㅅ.
            if (finalIndex > 0) {
                final char fin = finals[finalIndex];
                if (finalDecompositions.containsKey(fin)) {
                    final char[] smallerParts = finalDecompositions.get(fin);
                    jamos.add(smallerParts[0]);
                    jamos.add(smallerParts[1]);
                } else {
                    jamos.add(fin);
                }
            }
        }
        return jamos;
    }

    public List<String> keyboardIndexes(String query) {
        // Results hold the buffer after each jamo plus extra intermediate states; e.g. 가가 gives ㄱ,
        // 가, 각, 가ㄱ, 가가.
        List<Character> jamos = decompose(query);
        List<String> results;
        if (jamos == null) {
            // This empty list is immutable, so callers cannot add to it.
            results = Collections.emptyList();
        } else {
            // keyboard index
            results = new ArrayList<String>();
            // A failure part way through is logged, and the strings collected before it are still
            // returned.
            try {
                new KeyboardIndexBuilder(results).consume(jamos);
            } catch (Exception e) {
                Timber.i(e, "getKeyboardIndexes Error: %s", query);
            }
        }
        return results;
    }

}
