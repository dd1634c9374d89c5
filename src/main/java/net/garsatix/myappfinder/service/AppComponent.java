/*
 * Wraps one resolved activity as an immutable record of label, package, activity and icon
 * resource, plus a search index string computed once in the constructor. The index joins a set of
 * terms with '%': the lowercased label, the package name cut down to its last meaningful words,
 * and whatever keys HangulComposer adds for the label. Equality and hashing use only the
 * "package/activity" component id, so two instances for the same activity are equal even if their
 * labels differ.
 */
package net.garsatix.myappfinder.service;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.garsatix.myappfinder.data.HangulComposer;

public class AppComponent {
    public static final String PERCENT_SEPARATOR = Character.toString('%');
    /**
     * Package segments dropped before package words are built, so "com.example.android.app"
     * reduces to just "example".
     */
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "android",
            "app",
            "apps",
            "com",
            "co",
            "org",
            "net",
            "io",
            "sec"));

    private final String label;
    private final String packageName;
    private final String activityName;
    private final int iconResId;
    private String indexText;

    public AppComponent(ResolveInfo app, PackageManager pm) {
        this.label = app.loadLabel(pm).toString();
        this.packageName = app.activityInfo.packageName;
        this.activityName = app.activityInfo.name;
        this.iconResId = app.activityInfo.getIconResource();

        this.indexText = buildIndexText();
    }

    /**
     * Lowercases the package, drops stop-word segments, then keeps at most the last two remaining
     * segments. Example: "com.foo.bar.baz" becomes "foo.bar.baz", the last dot is at 7, the dot
     * before it is at 3, and the result is "bar.baz".
     */
    private String getShortPackageName() {
        List<String> sub = new ArrayList<>();
        for (String word : packageName.toLowerCase(Locale.US).split("\\.")) {
            if (!STOP_WORDS.contains(word)) {
                sub.add(word);
            }
        }

        String pkg = TextUtils.join(".", sub);
        int indexSegmentName = pkg.lastIndexOf(".");
        if (indexSegmentName >= 0) {
            // Searching only the prefix before the last dot finds the dot in front of the
            // second-to-last segment; with a single dot nothing is cut.
            int indexSegmentGroup = pkg.substring(0, indexSegmentName).lastIndexOf(".", indexSegmentName);
            if (indexSegmentGroup >= 0) {
                pkg = pkg.substring(indexSegmentGroup + 1);
            }
        }
        return pkg;
    }

    private String getPackageWords() {
        String pkg = getShortPackageName();
        return pkg.replaceAll("\\.", " ");
    }

    private String buildIndexText() {
        // A set, so a label equal to the package words is stored once; HashSet order is
        // unspecified, so term order in the joined text is not fixed.
        Set<String> terms = new HashSet<>(3);
        terms.add(label.toLowerCase(Locale.US));
        terms.add(getPackageWords());
        HangulComposer.addSearchKeys(terms, label);
        // SearchTerms.splitIndexText splits on this same separator, so terms must not themselves
        // contain '%'.
        return TextUtils.join(PERCENT_SEPARATOR, terms);
    }

    public String getLabel() {
        return label;
    }

    public String getComponentId() {
        return packageName + "/" + activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Compares component ids only, matching hashCode, so instances work as set and map keys per
     * activity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppComponent) {
            return getComponentId().equals(((AppComponent) obj).getComponentId());
        }
        return false;
    }

    public String getIndexText() {
        return indexText;
    }

    @Override
    public int hashCode() {
        return getComponentId().hashCode();
    }

    @Override
    public String toString() {
        return String.format("label: %s, package: %s, activity: %s",
                label, packageName, activityName);
    }
}
