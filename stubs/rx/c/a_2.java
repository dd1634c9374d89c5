// Stand-in for RxJava 1's Action0 (obfuscated name rx.c.a_2): a real rx.functions.Action0 whose call is a().
package rx.c;

import rx.functions.Action0;

public interface a_2 extends Action0 {
    void a();

    @Override
    default void call() {
        a();
    }
}
