// Stand-in for RxJava 1's SerializedSubject (obfuscated name rx.g.b_2): hands on to rx.subjects.SerializedSubject.
package rx.g;

import rx.subjects.SerializedSubject;

public class b_2<T, R> extends c_2<T, R> {
    public b_2(c_2<T, R> actual) {
        super(new SerializedSubject<T, R>(actual.subject));
    }
}
