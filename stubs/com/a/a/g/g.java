// Stand-in for Glide's RequestOptions (obfuscated name com.a.a.g.g): hands on to com.bumptech.glide.request.RequestOptions.
package com.a.a.g;

import com.bumptech.glide.request.RequestOptions;

public class g {
    private RequestOptions options;

    public g() {
        this(new RequestOptions());
    }

    private g(RequestOptions options) {
        this.options = options;
    }

    /** The real RequestOptions. */
    public RequestOptions toRequestOptions() {
        return options;
    }

    /** placeholder(resourceId). */
    public g a(int resourceId) {
        return new g(options.placeholder(resourceId));
    }

    /** signature(key). */
    public g b(com.a.a.c.h signature) {
        return new g(options.signature(signature));
    }

    /** transform(transformation). */
    public g a(com.a.a.c.d.a.e_2 transformation) {
        return new g(options.transform(transformation));
    }
}
