/*
 * Holds per-user UI preferences and usage counters in the Usage preferences: grid or list view,
 * sort order, whether navigation was opened, a quota of updated apps, and two hint flags. Values
 * are read once when INSTANCE is built at class load, so App.getInstance() must be ready by then.
 * Each setter updates its field and writes it back with apply. The enter and sound-search hints
 * turn off after three counted uses each.
 */
package net.garsatix.myappfinder.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.data.HangulComposer;

public class UsageManager {

    private static final UsageManager INSTANCE = new UsageManager();

    private boolean viewGridMode;
    private int sortOrder;
    private boolean navigationOpened;
    /**
     * Starts at 20 and counts down to 0, never below.
     */
    private int updatedAppsQuota;
    private boolean showEnterHint;
    private boolean showSoundSearchHint;

    private UsageManager() {
        final SharedPreferences prefs = getPreferences();
        updateEnterHint(prefs.getInt("enter_app_run_count", 0));
        updateSoundHint(prefs.getInt("initial_sound_search_count", 0));
        viewGridMode = prefs.getBoolean("view_grid_mode", true);
        sortOrder = prefs.getInt("sort", 0);
        navigationOpened = prefs.getBoolean("opened_navigation", false);
        updatedAppsQuota = prefs.getInt("updated_apps_quota", 20);
    }

    public static UsageManager getInstance() {
        return INSTANCE;
    }

    private void updateEnterHint(int enterRunAppCount) {
        // Counts 0, 1 and 2 keep the hint on; the third counted run turns it off, and counts here
        // only grow.
        this.showEnterHint = enterRunAppCount < 3;
    }

    private void updateSoundHint(int soundSearchCount) {
        // Only a Korean default locale can show this hint, whatever the count.
        this.showSoundSearchHint = Locale.KOREAN.getLanguage().equals(Locale.getDefault().getLanguage())
                && soundSearchCount < 3;
    }

    private SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("Usage", Context.MODE_PRIVATE);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        getPreferences().edit().putInt("sort", sortOrder).apply();
    }

    public void countSoundSearch(String query) {
        // Only jamo-only queries count, and counting stops once the hint is off; a stored count of
        // 2 becomes 3, which switches the hint off.
        if(showSoundSearchHint && HangulComposer.isJamoOnly(query)) {
            SharedPreferences prefs = getPreferences();
            int soundSearchCount = prefs.getInt("initial_sound_search_count", 0) + 1;
            prefs.edit().putInt("initial_sound_search_count", soundSearchCount).apply();
            updateSoundHint(soundSearchCount);
        }
    }

    public void setViewGridMode(boolean viewGridMode) {
        this.viewGridMode = viewGridMode;
        getPreferences().edit().putBoolean("view_grid_mode", viewGridMode).apply();
    }

    public void countEnterRun() {
        if(showEnterHint) {
            SharedPreferences prefs = getPreferences();
            int enterRunAppCount = prefs.getInt("enter_app_run_count", 0) + 1;
            prefs.edit().putInt("enter_app_run_count", enterRunAppCount).apply();
            updateEnterHint(enterRunAppCount);
        }
    }

    public boolean shouldShowEnterHint() {
        return showEnterHint;
    }

    public boolean shouldShowSoundHint() {
        return showSoundSearchHint;
    }

    public boolean isViewGridMode() {
        return viewGridMode;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSortName() {
        // Any value other than 0 is named frequent.
        return sortOrder == 0 ? "recent" : "frequent";
    }

    public boolean isNavigationOpened() {
        return navigationOpened;
    }

    public void markNavigationOpened() {
        // Writes only on the first call; later calls leave the stored value alone.
        if(!navigationOpened) {
            navigationOpened = true;
            getPreferences().edit().putBoolean("opened_navigation", navigationOpened).apply();
        }
    }

    public void decrementUpdatedQuota() {
        // At 0, further calls do nothing, so the quota stays used up.
        if(updatedAppsQuota > 0) {
            updatedAppsQuota--;
            getPreferences().edit().putInt("updated_apps_quota", updatedAppsQuota).apply();
        }
    }

    public boolean isUpdatedQuotaUsedUp() {
        return updatedAppsQuota < 1;
    }

}
