// Stand-in for Glide's LruResourceCache (obfuscated name com.a.a.c.b.b.g): is a
// com.bumptech.glide.load.engine.cache.LruResourceCache.
package com.a.a.c.b.b;

import com.bumptech.glide.load.engine.cache.LruResourceCache;

public class g extends LruResourceCache {
    public g(int size) {
        super(size);
    }
}
