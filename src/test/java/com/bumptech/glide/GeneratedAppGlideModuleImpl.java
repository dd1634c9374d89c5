/*
 * Gives Glide's resize and disk-cache work a single shared one-thread executor for the test host,
 * and excludes no discovered modules.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

import java.util.Collections;
import java.util.Set;

/**
 * Test host only: Glide finds this class by name and applies it after the manifest's MyGlideModule.
 * It runs all of Glide's decoding on one thread. Glide 4.0.0 returns a cancelled DecodeJob to its
 * pool while the old thread may still clean up that job's fetcher, closing the stream of the
 * request that reuses it; the list rebinds a row several times, and the icon then stays a
 * placeholder now and then. One thread keeps the tests' results from depending on that race.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        GlideExecutor oneThread = GlideExecutor.newSourceExecutor(1, "glide-test",
                GlideExecutor.UncaughtThrowableStrategy.DEFAULT);
        // Both setters get the same instance, so resize and disk-cache jobs run one after another
        // on one thread instead of in two separate pools.
        builder.setResizeExecutor(oneThread).setDiskCacheExecutor(oneThread);
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set leaves every module Glide discovers in effect.
        return Collections.emptySet();
    }
}
