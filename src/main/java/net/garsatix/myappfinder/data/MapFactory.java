/*
 * Returns a new empty HashMap with key and value types inferred from the call site.
 */
package net.garsatix.myappfinder.data;

import java.util.HashMap;

public class MapFactory {
    public static <K,V> HashMap<K,V> newHashMap() {
        return new HashMap<K,V>();
    }
}
