/*
 * A singleton that holds the sponsored-item settings from Firebase Remote Config. The constructor
 * applies the XML defaults and parses them at once, so the getters return usable values before any
 * fetch finishes. It then starts a fetch, and a successful fetch activates the new values and
 * parses them again. loadValues replaces each field with a new value instead of editing it, and
 * the position getters draw a random slot from each parsed start and range.
 */
package net.garsatix.myappfinder.data;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.model.WebAppItem;
import net.garsatix.myappfinder.ui.SponsoredManager;

public class RemoteConfig {

    /**
     * Created eagerly when the class loads, which also reaches FirebaseRemoteConfig and
     * SponsoredManager at that point.
     */
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private final FirebaseRemoteConfig remoteConfig;
    private final OnCompleteListener<Void> updateCallback;

    private int[] gridPositions;
    private int[] listPositions;
    private double showPercent;
    private Set<WebAppItem> sponsoredItems;

    private RemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // The defaults must be set before loadValues, or the first parse would read no values for
        // the keys.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        loadValues();
        updateCallback = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                    loadValues();
                }
            }
        };
        fetchRemoteConfig();
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Expects "start+range", so "3+5" gives {3, 5}. A value with fewer than two parts gives {0,
     * 0}, extra parts are ignored, and non-numeric parts throw NumberFormatException.
     */
    private int[] parsePositions(String key) {
        String value = remoteConfig.getString(key);
        String[] positions = value.split("\\+");
        return positions.length < 2 ? new int[]{0, 0} : new int[]{Integer.parseInt(positions[0]), Integer.parseInt(positions[1])};
    }

    private void loadValues() {
        gridPositions = parsePositions("sponsored_positions_grid");
        listPositions = parsePositions("sponsored_positions_list");
        showPercent = remoteConfig.getDouble("sponsored_show_percent");
        sponsoredItems = new HashSet<>(loadSponsoredItems());
    }

    /**
     * Entries are separated by semicolons and fields by commas. Entries with fewer than four
     * fields are skipped, as are packages hidden through SponsoredManager; extra fields are
     * ignored. For example, "a,b,c,d;x,y" yields a single item.
     */
    private List<WebAppItem> loadSponsoredItems() {
        Set<String> hiddenPackages = SponsoredManager.getInstance().getHiddenPackages();
        String value = remoteConfig.getString("sponsored_items");

        List<WebAppItem> itemList = new ArrayList<>();

        for (String item : value.split(";")) {
            if (TextUtils.isEmpty(item)) continue;
            String[] fields = item.trim().split(",");
            if (fields.length < 4) continue;
            String packageName = fields[0];
            if (hiddenPackages.contains(packageName)) continue;
            itemList.add(new WebAppItem(packageName, fields[1], fields[2], fields[3]));
        }

        return itemList;
    }

    /**
     * Fetch server config
     */
    public void fetchRemoteConfig() {
        // The 3600-second expiry means a fetch within an hour of the last one is answered from
        // Firebase's cached values.
        remoteConfig.fetch(3600L)
                .addOnCompleteListener(updateCallback);
    }

    /**
     * Return next grid position for sponsored item
     *
     * @return next grid position
     */
    public int nextGridPosition() {
        // The result lies in [start, start + range), so {3, 5} gives 3 to 7. A range of zero
        // gives start.
        return gridPositions[0] + (gridPositions[1] > 0 ? new Random().nextInt(gridPositions[1]) : 0);
    }

    /**
     * Return next list position for sponsored item
     *
     * @return next list position
     */
    public int nextListPosition() {
        // Same rule as nextGridPosition: {2, 4} gives 2 to 5, and a range of zero gives 2.
        return listPositions[0] + (listPositions[1] > 0 ? new Random().nextInt(listPositions[1]) : 0);
    }

    /**
     * Return should show sponsored item
     *
     * @return show?
     */
    public boolean shouldShowSponsored() {
        // nextInt(100) yields 0 to 99, so a percent of 30 shows the item on about 30 of 100 calls.
        // A percent of 0 never shows it, and 100 or more always does.
        return (new Random().nextInt(100) < showPercent);
    }

    /**
     * Returns set of sponsored items
     *
     * @return sponsored items
     */
    public Set<WebAppItem> getSponsoredItems() {
        // Returns the live set. A later successful fetch swaps in a new set rather than changing
        // this one.
        return sponsoredItems;
    }
}
