// Stand-in for Play services' OnCompleteListener (obfuscated name com.google.android.gms.c.a_2).
package com.google.android.gms.c;

public interface a_2<T> {
    /** onComplete(task). */
    void a(e_2<T> task);
}
