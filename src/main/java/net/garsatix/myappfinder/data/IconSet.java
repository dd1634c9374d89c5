/*
 * Turns an icon pack's back, mask and upon drawable ids into layer combinations, each IconSet
 * holding one drawable per layer plus the ids it came from. The list is as long as the longest id
 * list, and shorter lists wrap by index, so every drawable appears at least once. Drawables load
 * from the pack's Resources through one cache shared by all three layers, so a repeated id loads
 * once and its Drawable instance is shared among sets.
 */
package net.garsatix.myappfinder.data;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.io.model.IconPackInfo;

public class IconSet {

    private final Drawable backDrawable;
    private final Drawable maskDrawable;
    private final Drawable uponDrawable;
    private final int backId;
    private final int maskId;
    private final int uponId;

    public IconSet(Drawable backDrawable, Drawable maskDrawable, Drawable uponDrawable, int backId, int maskId, int uponId) {
        this.backDrawable = backDrawable;
        this.maskDrawable = maskDrawable;
        this.uponDrawable = uponDrawable;
        this.backId = backId;
        this.maskId = maskId;
        this.uponId = uponId;
    }

    /**
     * Gives 0 when the layer has no ids; otherwise wraps, so with ids {a, b} index 3 picks b.
     */
    private static int pickId(int index, Integer[] ids) {
        return ids.length < 1 ? 0 : ids[index % ids.length];
    }

    /**
     * size must equal list.size(); below 1 it yields null, marking that layer as absent.
     */
    private static <T> T pick(int index, int size, List<T> list) {
        return size < 1 ? null : list.get(index % size);
    }

    /**
     * Returns one Drawable per id in id order, duplicates included.
     */
    private static List<Drawable> loadDrawables(Resources res, Map<Integer, Drawable> cache, Integer[] ids) {
        List<Drawable> drawables = new ArrayList<>(ids.length);
        for (Integer id : ids) {
            Drawable d = cache.get(id);
            if (d == null) {
                d = res.getDrawable(id);
                cache.put(id, d);
            }
            drawables.add(d);
        }
        return drawables;
    }

    public static List<IconSet> createIconSets(IconPackInfo info) throws PackageManager.NameNotFoundException {
        App app = App.getInstance();
        // If the pack package is no longer installed, NameNotFoundException propagates to the
        // caller.
        Resources resources = app.getPackageManager().getResourcesForApplication(info.packageName);

        List<Drawable> backDrawables = Collections.emptyList();
        List<Drawable> maskDrawables = Collections.emptyList();
        List<Drawable> uponDrawables = Collections.emptyList();

        Map<Integer, Drawable> cache = new ArrayMap<>();

        if (info.backDrawableIds.length > 0) {
            backDrawables = loadDrawables(resources, cache, info.backDrawableIds);
        }

        if (info.maskDrawableIds.length > 0) {
            maskDrawables = loadDrawables(resources, cache, info.maskDrawableIds);
        }

        if (info.uponDrawableIds.length > 0) {
            uponDrawables = loadDrawables(resources,cache, info.uponDrawableIds);
        }

        int backSize = backDrawables.size();
        int maskSize = maskDrawables.size();
        int uponSize = uponDrawables.size();
        // Example: 3 back, 1 mask and 0 upon drawables give count 3; set i gets back i, the single
        // mask each time, a null upon and upon id 0.
        int count = Math.max(Math.max(backSize, maskSize), uponSize);

        // No layers at all yields no sets rather than one empty set.
        if (count < 1) {
            return Collections.emptyList();
        }

        List<IconSet> list = new ArrayList<>();

        // combine back/mask/upon layers round-robin so every drawable is used
        for (int i = 0; i < count; i++) {
            Drawable backDrawable = pick(i, backSize, backDrawables);
            Drawable maskDrawable = pick(i, maskSize, maskDrawables);
            Drawable uponDrawable = pick(i, uponSize, uponDrawables);
            int backId = pickId(i, info.backDrawableIds);
            int maskId = pickId(i, info.maskDrawableIds);
            int uponId = pickId(i, info.uponDrawableIds);
            list.add(new IconSet(backDrawable, maskDrawable, uponDrawable, backId, maskId, uponId));
        }

        return list;
    }

    public Drawable getBackDrawable() {
        return backDrawable;
    }

    public Drawable getMaskDrawable() {
        return maskDrawable;
    }

    public Drawable getUponDrawable() {
        return uponDrawable;
    }

    /**
     * Absent layers print as 0; MaskTransformation builds its cache key from this, so sets with
     * the same three ids give the same text.
     */
    public String describeIds() {
        return String.format(Locale.US, "back:%d,mask:%d,upon:%d", backId, maskId, uponId);
    }
}
