// Stand-in for Glide's MemorySizeCalculator (obfuscated name com.a.a.c.b.b.i): hands on to
// com.bumptech.glide.load.engine.cache.MemorySizeCalculator.
package com.a.a.c.b.b;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

public class i {
    private final MemorySizeCalculator calculator;

    i(MemorySizeCalculator calculator) {
        this.calculator = calculator;
    }

    /** getMemoryCacheSize(). */
    public int a() {
        return calculator.getMemoryCacheSize();
    }

    /** getBitmapPoolSize(). */
    public int b() {
        return calculator.getBitmapPoolSize();
    }

    /** MemorySizeCalculator.Builder. */
    public static class a_2 {
        private final MemorySizeCalculator.Builder builder;

        public a_2(Context context) {
            builder = new MemorySizeCalculator.Builder(context);
        }

        /** build(). */
        public i a() {
            return new i(builder.build());
        }
    }
}
