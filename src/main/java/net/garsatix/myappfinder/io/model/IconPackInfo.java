/*
 * Holds an icon pack's package name, scale and three lists of drawable ids. The lists are copied
 * into arrays at construction and printed by toString.
 */
package net.garsatix.myappfinder.io.model;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IconPackInfo {
    public final String packageName;
    public final Integer[] backDrawableIds;
    public final Integer[] maskDrawableIds;
    public final Integer[] uponDrawableIds;
    public float scale;

    public IconPackInfo(String packageName, float scale,
                        List<Integer> backDrawableIds,
                        List<Integer> maskDrawableIds,
                        List<Integer> uponDrawableIds) {
        this.packageName = packageName;
        this.scale = scale;
        // Each list must be non-null. toArray copies its ids, so later changes to the caller's
        // list don't reach these arrays.
        this.backDrawableIds = backDrawableIds.toArray(
                new Integer[backDrawableIds.size()]);
        this.maskDrawableIds = maskDrawableIds.toArray(
                new Integer[maskDrawableIds.size()]);
        this.uponDrawableIds = uponDrawableIds.toArray(
                new Integer[uponDrawableIds.size()]);
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator, and %f prints six decimals, e.g. scale
        // 0.8 gives scale=0.800000.
        return String.format(Locale.US,
                "IconPackInfo(packageName=%s, scale=%f, " +
                        "back=%s, mask=%s, upon=%s",
                packageName, scale,
                Arrays.toString(backDrawableIds),
                Arrays.toString(maskDrawableIds),
                Arrays.toString(uponDrawableIds));
    }
}
