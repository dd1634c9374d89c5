// Stand-in for Glide's Key (obfuscated name com.a.a.c.h): a real com.bumptech.glide.load.Key.
package com.a.a.c;

import com.bumptech.glide.load.Key;

public interface h extends Key {
}
