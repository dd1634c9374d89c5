// Stand-in for Gson's LongSerializationPolicy (obfuscated name com.google.a.u): maps to com.google.gson.LongSerializationPolicy.
package com.google.a;

import com.google.gson.LongSerializationPolicy;

public enum u {
    DEFAULT(LongSerializationPolicy.DEFAULT),
    STRING(LongSerializationPolicy.STRING);

    final LongSerializationPolicy policy;

    u(LongSerializationPolicy policy) {
        this.policy = policy;
    }
}
