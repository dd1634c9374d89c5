// Stand-in for Glide's BitmapTransformation (obfuscated name com.a.a.c.d.a.e_2): a real
// com.bumptech.glide.load.resource.bitmap.BitmapTransformation whose transform / updateDiskCacheKey are
// a(pool, bitmap, width, height) / a(digest). Subclasses supply equals and hashCode.
package com.a.a.c.d.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public abstract class e_2 extends BitmapTransformation {

    protected abstract Bitmap a(com.a.a.c.b.a.e_2 pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract void a(MessageDigest messageDigest);

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return a(new com.a.a.c.b.a.e_2(pool), toTransform, outWidth, outHeight);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        a(messageDigest);
    }
}
