// Stand-in for RxJava 1's Observable (obfuscated name rx.b_2): wraps and hands on to rx.Observable.
package rx;

public class b_2<T> {
    private final Observable<T> observable;

    protected b_2(Observable<T> observable) {
        this.observable = observable;
    }

    /** just(value). */
    public static <V> b_2<V> a(V value) {
        return new b_2<V>(Observable.just(value));
    }

    /** map(func). */
    public <R> b_2<R> b(rx.c.e_2<? super T, ? extends R> func) {
        return new b_2<R>(observable.map(func));
    }

    /** subscribeOn(scheduler). */
    public b_2<T> b(Scheduler scheduler) {
        return new b_2<T>(observable.subscribeOn(scheduler));
    }

    /** observeOn(scheduler). */
    public b_2<T> a(Scheduler scheduler) {
        return new b_2<T>(observable.observeOn(scheduler));
    }

    /** doAfterTerminate(action). */
    public b_2<T> a(rx.c.a_2 action) {
        return new b_2<T>(observable.doAfterTerminate(action));
    }

    /** subscribe(onNext). */
    public Subscription a(rx.c.b_2<? super T> onNext) {
        return observable.subscribe(onNext);
    }
}
