// Stand-in for RxJava 1's Func1 (obfuscated name rx.c.e_2): a real rx.functions.Func1 whose call is a(t).
package rx.c;

import rx.functions.Func1;

public interface e_2<T, R> extends Func1<T, R> {
    R a(T t);

    @Override
    default R call(T t) {
        return a(t);
    }
}
