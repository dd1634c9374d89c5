// Stand-in for the support library's ArrayMap (obfuscated name android.support.v4.h.a_2): the real
// android.support.v4.util.ArrayMap from support-compat.
package android.support.v4.h;

import android.support.v4.util.ArrayMap;

public class a_2<K, V> extends ArrayMap<K, V> {

    public a_2() {
        super();
    }

    public a_2(int capacity) {
        super(capacity);
    }
}
