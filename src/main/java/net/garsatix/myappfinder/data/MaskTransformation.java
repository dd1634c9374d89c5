/*
 * Glide bitmap transformation that composites an app icon with an icon pack's back, mask and upon
 * layers. configure builds one instance per IconSet into a static array and records the pack's
 * scale, forIndex hands instances out by wrapping an index, and reset clears both, so forIndex
 * returns null until configure has found at least one set. Each instance's key combines pack name,
 * scale and layer ids and drives equals, hashCode and the disk cache key, so Glide caches results
 * separately per layer combination.
 */
package net.garsatix.myappfinder.data;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.io.model.IconPackInfo;

import timber.log.Timber;

public class MaskTransformation extends BitmapTransformation {

    private static MaskTransformation[] cache;
    private static int cacheSize;

    private static final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Obtained once at class load from the Glide singleton; transform takes its result bitmaps
     * from this pool.
     */
    private static final BitmapPool pool = Glide.get(App.getInstance()).getBitmapPool();


    static {
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    /**
     * Shared by all instances and read at draw time, so a later configure or reset changes how
     * existing instances shrink the icon.
     */
    private static float scale = 1f;

    private final RectF bounds = new RectF();

    private final String key;
    private Drawable backDrawable;
    private Drawable maskDrawable;
    private Drawable uponDrawable;

    private final byte[] keyBytes;

    private MaskTransformation(String key, IconSet iconSet) {
        this.key = key;
        this.keyBytes = toBytes(key);

        if (iconSet != null) {
            this.backDrawable = iconSet.getBackDrawable();
            this.maskDrawable = iconSet.getMaskDrawable();
            this.uponDrawable = iconSet.getUponDrawable();
        }
    }

    /**
     * Centers a rectangle scaled by scale, reusing the bounds field: scale 0.8 on 100 by 100 gives
     * margins of 10 and the rectangle (10, 10, 90, 90).
     */
    private RectF scaledBounds(int width, int height) {
        float scaledWidth = scale * width;
        float scaledHeight = scale * height;
        float lm = (width - scaledWidth) / 2;
        float tm = (height - scaledHeight) / 2;
        bounds.set(lm, tm, width - lm, height - tm);
        return bounds;
    }

    public static MaskTransformation forIndex(int index) {
        if (cache == null || cacheSize < 1) {
            return null;
        }

        // Wraps the index: index 7 with 3 transformations returns the one at position 1.
        return cache[index % cacheSize];
    }

    public static void reset() {
        cacheSize = 0;
        scale = 1f;
        cache = null;
    }

    /**
     * If createIconSets throws, cache and scale keep their earlier values, since they are assigned
     * only after the loop.
     */
    public static void configure(IconPackInfo info) throws PackageManager.NameNotFoundException {
        List<IconSet> sets = IconSet.createIconSets(info);

        int count = sets.size();
        MaskTransformation[] transformations = null;
        if (count > 0) {
            transformations = new MaskTransformation[count];

            for (int i = 0; i < count; i++) {
                IconSet set = sets.get(i);

                // %f prints six decimals, so scale 1 appears as 1.000000 in the key.
                String key = String.format(Locale.US, "%s:%f:%s", info.packageName, info.scale, set.describeIds());
                transformations[i] = new MaskTransformation(key, set);
            }
        }

        cacheSize = count;
        cache = transformations;
        scale = info.scale;
    }

    private byte[] toBytes(String id) {
        byte[] bytes = null;
        try {
            // UTF-8 support is required on every Java platform, so the catch branch is not
            // expected to run.
            bytes = id.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.i(e, "id to bytes error");
        }

        return bytes;
    }

    private Bitmap createBitmap(int width, int height) {
        return pool.get(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The result has the source bitmap's size; outWidth and outHeight are not consulted.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = createBitmap(width, height);

        Canvas canvas = new Canvas(result);

        if (backDrawable != null) {
            backDrawable.setBounds(0, 0, width, height);
            backDrawable.draw(canvas);
            // Until restore, drawing goes into an offscreen layer, so mask and icon combine with
            // each other before being composited over the back; with no back drawable they are
            // drawn straight into result.
            canvas.saveLayer(0f, 0f, width, height, layerPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        }

        // with a mask, the icon is drawn with SRC_OUT so it only shows where the mask is transparent
        Paint paint;
        if (maskDrawable != null) {
            maskDrawable.setBounds(0, 0, width, height);
            maskDrawable.draw(canvas);
            paint = clearPaint;
        } else {
            paint = layerPaint;
        }

        // The icon is shrunk into scaledBounds only when scale is below 1 and there is no mask;
        // otherwise it is drawn at natural size from the origin.
        if (scale >= 1 || maskDrawable != null) {
            canvas.drawBitmap(toTransform, 0f, 0f, paint);
        } else {
            canvas.drawBitmap(toTransform, null, scaledBounds(width, height), paint);
        }

        if (backDrawable != null) {
            // Composites the mask-and-icon layer over the back; it runs under the same condition
            // as saveLayer so the two stay balanced.
            canvas.restore();
        }

        // Drawn last, so the upon layer covers the finished composite.
        if (uponDrawable != null) {
            uponDrawable.setBounds(0, 0, width, height);
            uponDrawable.draw(canvas);
        }

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on the key, so instances with the same pack, scale and ids count as
        // the same transformation for Glide.
        return o instanceof MaskTransformation && this.key.equals(((MaskTransformation) o).key);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "MaskTransformation(id=%s,back=%s,mask=%s,upon=%s)", key,
                backDrawable, maskDrawable, uponDrawable);
    }
}
