/*
 * Lists installed theme packages by asking PackageManager for activities that answer any of three
 * launcher theme actions. Results are deduplicated by package name, so a package answering several
 * actions appears once, and come back sorted by activity label.
 */
package net.garsatix.myappfinder.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeFinder {

    private static final String[] themeActions = {
            "org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme",
            "com.novalauncher.THEME",
    };

    public static List<ThemeInfo> findThemes(Context context) {
        PackageManager pm = context.getPackageManager();
        Set<ThemeInfo> set = new HashSet<>();
        for (String action : themeActions) {
            Intent i = new Intent(action);
            List<ResolveInfo> ril = pm.queryIntentActivities(i, PackageManager.GET_META_DATA);
            for (ResolveInfo ri : ril) {
                // HashSet.add keeps the first ThemeInfo for a package; later matches from other
                // actions are discarded.
                set.add(new ThemeInfo(context, ri));
            }
        }

        List<ThemeInfo> themes = new ArrayList<>(set);
        // String comparison is case-sensitive, so uppercase labels sort before lowercase; the sort
        // is stable, so equal labels keep the set's iteration order.
        Collections.sort(themes);

        return themes;
    }

    public static class ThemeInfo implements Comparable<ThemeInfo> {

        private final String packageName;
        private final String label;

        public ThemeInfo(Context context, ResolveInfo info) {
            this.packageName = info.activityInfo.packageName;
            PackageManager pm = context.getPackageManager();
            this.label = info.loadLabel(pm).toString();
        }

        /**
         * Can return 0 for two different packages sharing a label, whereas equals compares package
         * names.
         */
        public int compareByLabel(ThemeInfo other) {
            return label.compareTo(other.label);
        }

        public String getPackageName() {
            return packageName;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(ThemeInfo other) {
            return compareByLabel(other);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ThemeInfo && this.packageName.equals(((ThemeInfo) o).packageName);
        }

        @Override
        public int hashCode() {
            return this.packageName.hashCode();
        }
    }
}
