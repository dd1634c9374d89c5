// Stand-in for RxJava 1's Action1 (obfuscated name rx.c.b_2): a real rx.functions.Action1 whose call is a(t).
package rx.c;

import rx.functions.Action1;

public interface b_2<T> extends Action1<T> {
    void a(T t);

    @Override
    default void call(T t) {
        a(t);
    }
}
