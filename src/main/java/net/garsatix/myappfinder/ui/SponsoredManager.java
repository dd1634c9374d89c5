/*
 * Keeps a process-wide set of package names the user chose to hide from sponsored items, loaded
 * once from the SponsoredManager preferences, and picks a random sponsored item from RemoteConfig.
 * INSTANCE is built when the class loads, so App.getInstance() must be ready before first use.
 */
package net.garsatix.myappfinder.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.data.RemoteConfig;
import net.garsatix.myappfinder.model.WebAppItem;

public class SponsoredManager {

    private static final SponsoredManager INSTANCE = new SponsoredManager();

    private final Set<String> hiddenPackages;

    private SponsoredManager() {
        hiddenPackages = new HashSet<>();

        // A missing key yields null, which leaves the set empty.
        Set<String> hiddenPackages = getPreferences().getStringSet("hide_packages", null);
        if(hiddenPackages != null) {
            this.hiddenPackages.addAll(hiddenPackages);
        }
    }

    public static SponsoredManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("SponsoredManager", Context.MODE_PRIVATE);
    }

    /**
     * Records the package, drops the item from RemoteConfig's sponsored set, then saves the whole
     * set under hide_packages.
     */
    public void hidePackage(WebAppItem item) {
        hiddenPackages.add(item.getPackageName());

        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        remoteConfig.getSponsoredItems().remove(item);

        getPreferences()
            .edit().putStringSet("hide_packages", hiddenPackages).apply();
    }

    /**
     * Returns the live set rather than a copy, so callers see later additions.
     */
    public Set<String> getHiddenPackages() {
        return hiddenPackages;
    }

    // returns a randomly chosen sponsored item, or null if there are none
    public WebAppItem pickRandomApp() {
        WebAppItem webAppItem = null;
        Set<WebAppItem> apps = RemoteConfig.getInstance().getSponsoredItems();
        if(!apps.isEmpty()) {
            Iterator<WebAppItem> iterator = apps.iterator();
            // A Set has no index access, so the iterator is advanced selectedIndex + 1 times; with
            // 4 items and selectedIndex 2, the third item the iterator yields is picked.
            int selectedIndex = new Random().nextInt(apps.size());
            for (int index = 0; index <= selectedIndex && iterator.hasNext(); index++) {
                webAppItem = iterator.next();
            }
        }
        return webAppItem;
    }

}
