/*
 * Reads what the launcher can show and what the user has hidden. The launcher query asks
 * PackageManager for ACTION_MAIN/CATEGORY_LAUNCHER activities, optionally limited to one package.
 * For a whole-device query or the settings package, it also appends the activities that handle
 * three settings actions. Hidden component ids come from the hidden-components provider, filtered
 * by package when one is given.
 */
package net.garsatix.myappfinder.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garsatix.myappfinder.provider.HiddenComponentsContract;

public class ComponentQuery {

    public static List<AppComponent> queryLaunchableComponents(Context context) {
        // A null package means no package restriction.
        return queryLaunchableComponentsForPackage(context, null);
    }

    public static List<AppComponent> queryLaunchableComponentsForPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<AppComponent> components = new ArrayList<>();

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both null and "" leave the intent unrestricted, so either returns every launcher
        // activity.
        if (!TextUtils.isEmpty(packageName)) {
            launcherIntent.setPackage(packageName);
        }
        for (ResolveInfo app : pm.queryIntentActivities(launcherIntent, 0)) {
            components.add(new AppComponent(app, pm));
        }

        // Settings shortcuts are added for whole-device queries and for syncs of the settings
        // package only, so other package syncs never pick them up.
        if (TextUtils.isEmpty(packageName) ||
                "com.android.settings".equals(packageName)) {
            // Add settings shortcuts
            for (AppComponent appComponent : resolveActions(pm,
                    Intent.ACTION_POWER_USAGE_SUMMARY,
                    Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                    Settings.ACTION_INPUT_METHOD_SETTINGS)) {
                components.add(appComponent);
            }
        }

        return components;
    }

    private static List<AppComponent> resolveActions(PackageManager pm, String... actions) {
        List<AppComponent> components = new ArrayList<>();
        for (String action : actions) {
            Intent intent = new Intent(action);
            // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default category;
            // an action with no handler yields null and is skipped.
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                components.add(new AppComponent(info, pm));
            }
        }
        return components;
    }

    public static Set<String> queryHiddenComponentIds(Context context, String packageName) {
        String selection = null;
        String[] selectionArgs = null;
        // Only null disables the filter here; an empty string filters on component_package equal
        // to "".
        if (packageName != null) {
            selection = "component_package = ?";
            selectionArgs = new String[] { packageName };
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    HiddenComponentsContract.CONTENT_URI,
                    new String[] { "component_id" },
                    selection, selectionArgs, null
            );
            Set<String> componentIds = new HashSet<>();
            while (cursor.moveToNext()) {
                componentIds.add(cursor.getString(0));
            }
            return componentIds;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
