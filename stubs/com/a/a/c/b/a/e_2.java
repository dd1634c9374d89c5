// Stand-in for Glide's BitmapPool (obfuscated name com.a.a.c.b.a.e_2): hands on to a real
// com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool.
package com.a.a.c.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class e_2 {
    private final BitmapPool pool;

    public e_2(BitmapPool pool) {
        this.pool = pool;
    }

    /** The real BitmapPool. */
    public BitmapPool toBitmapPool() {
        return pool;
    }

    /** get(width, height, config). */
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }
}
