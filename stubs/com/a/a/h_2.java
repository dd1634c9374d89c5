// Stand-in for Glide's Registry (obfuscated name com.a.a.h_2): holds the real com.bumptech.glide.Registry.
package com.a.a;

import com.bumptech.glide.Registry;

public class h_2 {
    private final Registry registry;

    public h_2(Registry registry) {
        this.registry = registry;
    }

    /** The real Registry. */
    public Registry toRegistry() {
        return registry;
    }
}
