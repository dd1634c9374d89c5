// Stand-in for Glide's LruBitmapPool (obfuscated name com.a.a.c.b.a.k): a pool over a real
// com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool.
package com.a.a.c.b.a;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

public class k extends e_2 {
    public k(int maxSize) {
        super(new LruBitmapPool(maxSize));
    }
}
