/*
 * Configures Glide's caches: a 30 MB disk cache in internal storage, plus a memory cache and
 * bitmap pool capped at 3 MB and 10 MB. Neither cap is allowed to exceed the size
 * MemorySizeCalculator suggests for the device. registerComponents adds nothing.
 */
package net.garsatix.myappfinder;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int glideCacheSize = 30 * 1024 * 1024;

        final MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        int memoryCacheSize = 3 * 1024 * 1024;
        int bitmapPoolSize = 10 * 1024 * 1024;
        // Takes the smaller of the fixed cap and the device default. Example: a suggested memory
        // cache of 2 MB gives 2 MB, while a suggested 8 MB keeps the 3 MB cap.
        if (memoryCacheSize > defaultMemoryCacheSize) memoryCacheSize = defaultMemoryCacheSize;
        if (bitmapPoolSize > defaultBitmapPoolSize) bitmapPoolSize = defaultBitmapPoolSize;

        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, glideCacheSize))
                .setBitmapPool(new LruBitmapPool(bitmapPoolSize))
                .setMemoryCache(new LruResourceCache(memoryCacheSize));
    }
}
