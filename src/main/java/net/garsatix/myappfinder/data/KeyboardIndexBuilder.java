/*
 * Replays a jamo sequence as keystrokes on a two-set Korean keyboard, composing syllables in a
 * buffer and recording the buffer text after each jamo. The three index fields describe the
 * syllable at the buffer's end. pendingFinal and pendingCompound remember the consonants of its
 * final, so that a following vowel can move the last one into a new syllable. consume dispatches
 * to handleInitial and handleMedial; state persists between calls, so a reused builder continues
 * from its previous syllable.
 */
package net.garsatix.myappfinder.data;

import static net.garsatix.myappfinder.data.HangulComposer.*;

import java.util.List;

public class KeyboardIndexBuilder {

    private final StringBuilder buffer = new StringBuilder();

    private char composed;

    /**
     * First consonant typed into the current final, kept as a compatibility jamo.
     */
    private char pendingFinal = 0;

    /**
     * Second consonant of a compound final, such as the ㅅ of ㅄ; 0 when the final is a single
     * consonant.
     */
    private char pendingCompound = 0;

    /**
     * Positions in initials, medials and finals for the syllable at the buffer's end; -1 means
     * that part is absent.
     */
    private int initialIdx = -1;

    private int medialIdx = -1;

    private int finalIdx = -1;

    private final List<String> results;

    /**
     * A null list is accepted; then only the buffer is built.
     */
    public KeyboardIndexBuilder(List<String> results) {
        this.results = results;
    }

    /**
     * Writes a non-jamo char unchanged and clears all syllable state, so the next jamo starts a
     * fresh syllable instead of joining the previous one.
     */
    public void appendChar(Character c) {
        buffer.append(c);
        pendingCompound = 0;
        pendingFinal = 0;
        finalIdx = -1;
        medialIdx = -1;
        initialIdx = -1;
    }


    public void consume(List<Character> jamos) {
        for (Character c : jamos) {
            // Range checks on the compatibility block: U+314F to U+3163 are vowels, U+3131 to
            // U+314E consonants, including compound ones that are not initials.
            boolean isMedial = (c >= medials[0] && c <= medials[medials.length - 1]);
            boolean isInitial = (c >= initials[0] && c <= initials[initials.length - 1]);

            if (isMedial) {
                handleMedial(c);
            } else if (isInitial) {
                handleInitial(c);
            } else {
                // Other chars end the current syllable and add no result entry.
                appendChar(c);
                continue;
            }

            // One entry per jamo; handleMedial may already have added an extra entry just before
            // it.
            String kbIndex = toString();
            if (results != null) {
                results.add(kbIndex);
            }
        }
    }

    public void handleMedial(Character c) {
        // A vowel after a final: the last consonant of the final leaves the syllable and starts a
        // new one with this vowel.
        if (finalIdx > -1) {
            // Compound final: the syllable keeps pendingFinal as its final and pendingCompound
            // starts the new syllable; e.g. 값 + ㅏ records 갑ㅅ, then gives 갑사.
            if (pendingCompound > 0) {
                finalIdx = finalIndex(pendingFinal);
                finalIdx = finalIndex(pendingFinal);
                composed = composeSyllable(initialIdx, medialIdx, finalIdx);
                composed = composeSyllable(initialIdx, medialIdx, finalIdx);
                buffer.setCharAt(buffer.length() - 1, composed);
                initialIdx = initialIndex(pendingCompound);
                initialIdx = initialIndex(pendingCompound);
                if (results != null) {
                    // The extra entry shows the moved consonant standing alone, before the vowel
                    // joins it.
                    results.add(buffer.toString() + initials[initialIdx]);
                }
                medialIdx = c - medials[0];
                composed = composeSyllable(initialIdx, medialIdx);
                composed = composeSyllable(initialIdx, medialIdx);
                buffer.append(composed);
                finalIdx = -1;
                pendingCompound = 0;
                pendingFinal = 0;
            } else {
                // Single final: the syllable drops it and it becomes the new initial; e.g. 각 + ㅏ
                // records 가ㄱ, then gives 가가.
                composed = composeSyllable(initialIdx, medialIdx);
                buffer.setCharAt(buffer.length() - 1, composed);
                initialIdx = initialIndex(pendingFinal);
                if (results != null) {
                    results.add(buffer.toString() + initials[initialIdx]);
                }

                medialIdx = c - medials[0];
                finalIdx = -1;
                pendingCompound = 0;
                pendingFinal = 0;

                composed = composeSyllable(initialIdx, medialIdx);
                buffer.append(composed);
            }
        } else if (medialIdx > -1) {
            // A vowel after a vowel tries a compound such as ㅗ + ㅏ = ㅘ; if none forms, the new
            // vowel is written alone with no initial.
            Character combined = combineMedial(medials[medialIdx], c);
            if (combined == null) {
                initialIdx = -1;
                medialIdx = c - medials[0];
                buffer.append(c);
            } else {
                medialIdx = combined - medials[0];
                if (initialIdx > -1) {
                    composed = composeSyllable(initialIdx, medialIdx);
                    buffer.setCharAt(buffer.length() - 1, composed);
                } else {
                    // With no initial, the bare vowel is replaced by the bare compound vowel.
                    buffer.setCharAt(buffer.length() - 1, combined);
                }
            }
        } else {
            // First vowel of a syllable: it joins a waiting initial, otherwise it is written
            // alone.
            medialIdx = c - medials[0];
            if (initialIdx > -1) {
                composed = composeSyllable(initialIdx, medialIdx);
                buffer.setCharAt(buffer.length() - 1, composed);
            } else {
                finalIdx = -1;
                pendingCompound = 0;
                pendingFinal = 0;
                buffer.append(c);
            }
        }
    }

    public void handleInitial(Character c) {
        // Consonant after a complete syllable: it may extend the final into a compound (ㅂ + ㅅ =
        // ㅄ); otherwise it starts a new syllable.
        if (initialIdx > -1 && medialIdx > -1 && finalIdx > -1) {
            Character combined = combineFinal(finals[finalIdx], c);
            if (combined == null) {
                initialIdx = initialIndex(c);
                finalIdx = -1;
                medialIdx = -1;
                pendingCompound = 0;
                pendingFinal = 0;
                buffer.append(c);
            } else {
                // pendingFinal still holds the first consonant, which handleMedial needs to split
                // the compound again.
                pendingCompound = c;
                finalIdx = finalIndex(combined);
                composed = composeSyllable(initialIdx, medialIdx, finalIdx);
                buffer.setCharAt(buffer.length() - 1, composed);
            }
        } else if (initialIdx > -1 && medialIdx > -1) {
            // Consonant after an initial and vowel becomes the final when it can be one; ㄸ, ㅃ and
            // ㅉ cannot, so they open a new syllable.
            if (isFinalJamo(c)) {
                pendingFinal = c;
                finalIdx = finalIndex(c);
                composed = composeSyllable(initialIdx, medialIdx, finalIdx);
                buffer.setCharAt(buffer.length() - 1, composed);
            } else {
                initialIdx = initialIndex(c);
                finalIdx = -1;
                medialIdx = -1;
                pendingCompound = 0;
                pendingFinal = 0;
                buffer.append(c);
            }
        } else {
            // No vowel yet, so the consonant starts a new syllable. initialIndex throws for
            // compound consonants such as ㄳ passed through from the input; keyboardIndexes catches
            // that and keeps earlier entries.
            initialIdx = initialIndex(c);
            finalIdx = -1;
            medialIdx = -1;
            pendingCompound = 0;
            pendingFinal = 0;
            buffer.append(c);
        }
    }


    @Override
    public String toString() {
        return buffer.toString();
    }




}
