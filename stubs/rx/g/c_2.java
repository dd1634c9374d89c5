// Stand-in for RxJava 1's Subject (obfuscated name rx.g.c_2): an rx.b_2 over a real rx.subjects.Subject.
package rx.g;

import rx.subjects.Subject;

public class c_2<T, R> extends rx.b_2<R> {
    final Subject<T, R> subject;

    protected c_2(Subject<T, R> subject) {
        super(subject);
        this.subject = subject;
    }

    /** onNext(value). */
    public void a_(T value) {
        subject.onNext(value);
    }
}
