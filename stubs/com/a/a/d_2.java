// Stand-in for Glide's GlideBuilder (obfuscated name com.a.a.d_2): hands on to com.bumptech.glide.GlideBuilder.
package com.a.a;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;

public class d_2 {
    private final GlideBuilder builder;

    public d_2(GlideBuilder builder) {
        this.builder = builder;
    }

    /** setDiskCache(factory). */
    public d_2 a(DiskCache.Factory factory) {
        builder.setDiskCache(factory);
        return this;
    }

    /** setBitmapPool(pool). */
    public d_2 a(com.a.a.c.b.a.e_2 pool) {
        builder.setBitmapPool(pool.toBitmapPool());
        return this;
    }

    /** setMemoryCache(cache). */
    public d_2 a(MemoryCache cache) {
        builder.setMemoryCache(cache);
        return this;
    }
}
