/*
 * Scores packages by their position in the popular_apps.txt asset. The first line gets the highest
 * score, equal to the line count, and the last line gets 1. Unlisted packages score 0. Scores are
 * grouped into three equal-width tiers.
 */
package net.garsatix.myappfinder.service;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class PopularAppRanker {
    private final int tierSize;
    private final int tierCount = 3;
    private final Map<String, Integer> rankByPackage;

    public PopularAppRanker(Context applicationContext) {
        List<String> entries = loadPopularApps(applicationContext);
        int count = entries.size();
        // Integer division. Example: 300 lines give a tier size of 100, and 301 also gives 100.
        tierSize = count / tierCount;
        rankByPackage = new ArrayMap<>(count);
        for (int i = 0; i < count; i++) {
            // Later lines get lower scores, and a repeated package keeps the score of its last
            // occurrence.
            rankByPackage.put(entries.get(i), count - i);
        }
    }

    private List<String> loadPopularApps(Context applicationContext) {
        List<String> entries = new ArrayList<>();
        BufferedReader reader = null;
        try {
            boolean kr = Locale.KOREA.getLanguage()
                    .equals(Locale.getDefault().getLanguage());
            reader = new BufferedReader(new InputStreamReader(applicationContext.getAssets()
                    .open("popular_apps.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                entries.add(line);
            }
        } catch (IOException e) {
            Timber.i(e, "popular_apps.txt assets file read error");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return entries;
    }

    /**
     * Ceiling division of rank by tier size, so higher ranks fall in higher tiers. With a tier
     * size of 100, rank 100 gives 1, 150 gives 2 and 300 gives 3.
     */
    public int getTierForRank(int rank) {
        return (rank + tierSize - 1) / tierSize;
    }

    public int getPopularityScore(String packageName) {
        if (rankByPackage.containsKey(packageName)) {
            return rankByPackage.get(packageName);
        } else {
            return 0;
        }
    }
}
