/*
 * Holds user settings as a process-wide singleton backed by the default SharedPreferences. Each
 * setter updates its in-memory field and writes the preference with apply(), and the getters read
 * only the fields. The singleton is built when the class loads and reads App.getInstance(), so the
 * Application must already be attached. The icon-pack choice is stored both as a package name and
 * as Gson JSON of IconPackInfo. A pro status change publishes a new IconPackIndex to the main
 * activity's store.
 */
package net.garsatix.myappfinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import timber.log.Timber;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.garsatix.myappfinder.data.MaskTransformation;
import net.garsatix.myappfinder.icon.pack.IconPackIndex;
import net.garsatix.myappfinder.io.model.IconPackInfo;
import net.garsatix.myappfinder.ui.MainActivity;

public class AppSettings {
    private static final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    /**
     * Must stay below prefs. Static fields initialize in textual order, and the constructor and
     * the field initializers read prefs, which would otherwise still be null.
     */
    private static final AppSettings INSTANCE = new AppSettings();

    private List<Integer> pinnedApps = Collections.emptyList();

    /**
     * Defaults to true when the preference has never been written.
     */
    private boolean fixedOnStatusBar = prefs.getBoolean("is_fixed_on_status_bar", true);
    private boolean darkTheme;
    private long lastProCheck;
    private boolean proPurchased;
    private String iconPackPackage;
    private IconPackInfo iconPackInfo;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private AppSettings() {
        Context context = App.getInstance();
        darkTheme = prefs.getBoolean(context.getString(R.string.pref_dark_theme), context.getResources().getBoolean(R.bool.default_dark_theme));
        // A value of 0 means no check has happened; hasProChecked tests for a value above 0.
        lastProCheck = prefs.getLong("pro_checked", 0);
        proPurchased = prefs.getBoolean("pro_purchased", false);

        iconPackPackage = prefs.getString(context.getString(R.string.pref_icon_pack), null);
        final String iconPackInfoJson = prefs.getString("icon_pack_info_json", null);

        // Only the JSON decides whether a pack is loaded. The package name read above is kept even
        // when the JSON is empty, and iconPackInfo then stays null.
        if (!TextUtils.isEmpty(iconPackInfoJson)) {
            iconPackInfo = new Gson().fromJson(iconPackInfoJson, IconPackInfo.class);

            try {
                loadIconPack();
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e("Not found icon pack: %s", iconPackPackage);
                // Clears the stored pack: setIconPack(null) resets MaskTransformation and writes
                // null for both keys, which removes them.
                setIconPack(null);
            }
        }
    }

    private void loadIconPack() throws PackageManager.NameNotFoundException {
        MaskTransformation.configure(iconPackInfo);
    }

    private void updateProCheckTime() {
        lastProCheck = Calendar.getInstance().getTimeInMillis();
        prefs.edit().putLong("pro_checked", lastProCheck).apply();
    }

    public void setIconPack(IconPackInfo info) {
        String key = App.getInstance().getString(R.string.pref_icon_pack);
        String jsonPack = null;
        // Resets first, so a previous pack's transformation does not linger even when the new pack
        // fails to load.
        MaskTransformation.reset();
        iconPackInfo = info;
        if (iconPackInfo == null) {
            iconPackPackage = null;
        } else {
            iconPackPackage = info.packageName;
            jsonPack = new Gson().toJson(info, IconPackInfo.class);
            try {
                loadIconPack();
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e("Not found icon pack: %s", iconPackPackage);
                // The recursive call with null persists the cleared state. It recurses only once,
                // since the null branch does not recurse. The return skips writing the pack that
                // failed.
                setIconPack(null);
                return;
            }
        }
        prefs.edit()
                .putString(key, iconPackPackage)
                .putString("icon_pack_info_json", jsonPack)
                .apply();
    }

    public void setFixedOnStatusBar(boolean fixedOnStatusBar) {
        this.fixedOnStatusBar = fixedOnStatusBar;
        prefs.edit().putBoolean("is_fixed_on_status_bar", fixedOnStatusBar).apply();
    }

    public String getIconPackPackage() {
        return iconPackPackage;
    }

    public void setDarkTheme(boolean dark) {
        darkTheme = dark;
        prefs.edit()
                .putBoolean(App.getInstance().getString(R.string.pref_dark_theme), dark)
                .apply();
    }

    public boolean hasIconPack() {
        return !TextUtils.isEmpty(iconPackPackage);
    }

    public boolean setProPurchased(boolean proPurchased) {
        boolean changed = this.proPurchased != proPurchased;
        this.proPurchased = proPurchased;
        // The flag and the check time are written even when the value is unchanged. Only the
        // return value and the publish depend on whether it changed.
        prefs.edit().putBoolean("pro_purchased", proPurchased).apply();
        updateProCheckTime();
        if (changed) {
            // Publishes only on a real change, so repeated inventory results with the same status
            // do not rebuild the index.
            MainActivity.getStore().publish(new IconPackIndex());
        }
        return changed;
    }

    public boolean isFixedOnStatusBar() {
        return fixedOnStatusBar;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public boolean isProPurchased() {
        return proPurchased;
    }

    /**
     * A check counts as expired when it is older than 7 days before now. Example: a check made on
     * the 1st and tested on the 9th gives a threshold of the 2nd, so it is expired. A value of 0
     * is always expired.
     */
    public boolean isProCheckExpired() {
        final Calendar expiredTime = Calendar.getInstance();
        expiredTime.add(Calendar.DAY_OF_MONTH, -7);
        return lastProCheck < expiredTime.getTimeInMillis();
    }

    public boolean hasProChecked() {
        return lastProCheck > 0;
    }
}
