// Stand-in for RxJava 1's Exceptions (obfuscated name rx.b.b_2): hands on to rx.exceptions.Exceptions.
package rx.b;

import rx.exceptions.Exceptions;

public class b_2 {
    private b_2() {
    }

    /** propagate(t). */
    public static RuntimeException a(Throwable t) {
        return Exceptions.propagate(t);
    }
}
