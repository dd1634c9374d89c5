// Stand-in for Gson's GsonBuilder (obfuscated name com.google.a.g): hands on to com.google.gson.GsonBuilder.
package com.google.a;

import com.google.gson.GsonBuilder;

public class g {
    private final GsonBuilder builder = new GsonBuilder();

    /** setLongSerializationPolicy. */
    public g a(u policy) {
        builder.setLongSerializationPolicy(policy.policy);
        return this;
    }

    /** create. */
    public f a() {
        return new f(builder.create());
    }
}
