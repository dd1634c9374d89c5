// Stand-in for RxJava 1's Schedulers (obfuscated name rx.f.a_2): hands on to rx.schedulers.Schedulers.
package rx.f;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class a_2 {
    private a_2() {
    }

    /** io(). */
    public static Scheduler b() {
        return Schedulers.io();
    }
}
