/*
 * Turns '%'-joined index texts into term sets, merges in comma-separated extra terms along with
 * their Hangul keys, and drops any term that is a prefix of another.
 */
package net.garsatix.myappfinder.service;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garsatix.myappfinder.data.HangulComposer;

public class SearchTerms {

    public static Set<String> splitIndexText(String indexText) {
        if (!TextUtils.isEmpty(indexText)) {
            // '%' is not special in a regex, so this is a literal split; trailing empty pieces are
            // dropped by String.split.
            return new HashSet<>(Arrays.asList(indexText.split(AppComponent.PERCENT_SEPARATOR)));
        }
        return Collections.emptySet();
    }

    public static Set<String> mergeSearchTerms(String indexText, String mergeText) {
        Set<String> indexTerms = new HashSet<>(splitIndexText(indexText));
        // Each merged term is added as-is and also expanded through HangulComposer before prefix
        // pruning.
        String[] mergeTerms = mergeText.split(",");
        indexTerms.addAll(Arrays.asList(mergeTerms));
        for (String v : mergeTerms) {
            HangulComposer.addSearchKeys(indexTerms, v);
        }
        removePrefixTerms(indexTerms);
        return indexTerms;
    }

    /**
     * After sorting, any term starting with current sorts after it, so only later entries need
     * checking. Example: {"cam", "camera", "map"} loses "cam". The check is quadratic in the
     * number of terms.
     */
    public static void removePrefixTerms(Set<String> indexTerms) {
        List<String> termList = new ArrayList<>(indexTerms);
        Collections.sort(termList);
        Set<String> labelsToRemove = new HashSet<>();
        int length = termList.size();
        int index = 0;
        for (String current : termList) {
            for (int i = index + 1; i < length; i++) {
                if (termList.get(i).startsWith(current)) {
                    labelsToRemove.add(current);
                    break;
                }
            }
            index++;
        }
        indexTerms.removeAll(labelsToRemove);
    }
}
