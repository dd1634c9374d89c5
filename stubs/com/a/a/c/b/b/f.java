// Stand-in for Glide's InternalCacheDiskCacheFactory (obfuscated name com.a.a.c.b.b.f): hands on to
// com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory (final, so wrapped).
package com.a.a.c.b.b;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

public class f implements DiskCache.Factory {
    private final InternalCacheDiskCacheFactory factory;

    public f(Context context, int diskCacheSize) {
        factory = new InternalCacheDiskCacheFactory(context, diskCacheSize);
    }

    @Override
    public DiskCache build() {
        return factory.build();
    }
}
