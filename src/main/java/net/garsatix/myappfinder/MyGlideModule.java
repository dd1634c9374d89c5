package net.garsatix.myappfinder;

import android.content.Context;

import com.a.a.c.b.a.k;
import com.a.a.c.b.b.f;
import com.a.a.c.b.b.g;
import com.a.a.c.b.b.i;
import com.a.a.d_2;
import com.a.a.e.c_2;
import com.a.a.h_2;

public class MyGlideModule implements c_2 {
    @Override
    public void a(Context context, com.a.a.c_2 glide, h_2 registry) {
    }

    @Override
    public void a(Context context, d_2 builder) {
        int glideCacheSize = 30 * 1024 * 1024;

        final i calculator = new i.a_2(context).a();
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        int memoryCacheSize = 3 * 1024 * 1024;
        int bitmapPoolSize = 10 * 1024 * 1024;
        if (memoryCacheSize > defaultMemoryCacheSize) memoryCacheSize = defaultMemoryCacheSize;
        if (bitmapPoolSize > defaultBitmapPoolSize) bitmapPoolSize = defaultBitmapPoolSize;

        builder.a(new f(context, glideCacheSize))
                .a(new k(bitmapPoolSize))
                .a(new g(memoryCacheSize));
    }
}
