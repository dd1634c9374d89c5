// Stand-in for Glide's Glide (obfuscated name com.a.a.c_2): hands on to com.bumptech.glide.Glide.
package com.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

public class c_2 {
    private final Glide glide;

    public c_2(Glide glide) {
        this.glide = glide;
    }

    /** get(context). */
    public static c_2 a(Context context) {
        return new c_2(Glide.get(context));
    }

    /** getBitmapPool(). */
    public com.a.a.c.b.a.e_2 a() {
        return new com.a.a.c.b.a.e_2(glide.getBitmapPool());
    }

    /** with(context). */
    public static Manager b(Context context) {
        return new Manager(Glide.with(context));
    }

    /** Glide's RequestManager. */
    public static class Manager {
        private final RequestManager manager;

        Manager(RequestManager manager) {
            this.manager = manager;
        }

        /** load(uri). */
        public Request a(Uri uri) {
            return new Request(manager.load(uri));
        }
    }

    /** Glide's RequestBuilder. */
    public static class Request {
        private final RequestBuilder<Drawable> builder;

        Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        /** apply(options). */
        public Request a(com.a.a.g.g options) {
            return new Request(builder.apply(options.toRequestOptions()));
        }

        /** into(view). */
        public Target<Drawable> a(ImageView view) {
            return builder.into(view);
        }
    }
}
