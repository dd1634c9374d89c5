// Stand-in for Glide's GlideModule (obfuscated name com.a.a.e.c_2): a real com.bumptech.glide.module.GlideModule
// whose applyOptions / registerComponents call a(context, builder) / a(context, glide, registry).
package com.a.a.e;

import android.content.Context;

import com.a.a.d_2;
import com.a.a.h_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

public interface c_2 extends GlideModule {
    void a(Context context, d_2 builder);

    void a(Context context, com.a.a.c_2 glide, h_2 registry);

    @Override
    default void applyOptions(Context context, GlideBuilder builder) {
        a(context, new d_2(builder));
    }

    @Override
    default void registerComponents(Context context, Glide glide, Registry registry) {
        a(context, new com.a.a.c_2(glide), new h_2(registry));
    }
}
