// Stand-in for RxJava 1's PublishSubject (obfuscated name rx.g.a_2): hands on to rx.subjects.PublishSubject.
package rx.g;

import rx.subjects.PublishSubject;

public class a_2<T> extends c_2<T, T> {
    private a_2(PublishSubject<T> subject) {
        super(subject);
    }

    /** create(). */
    public static <T> a_2<T> c() {
        return new a_2<T>(PublishSubject.<T>create());
    }
}
