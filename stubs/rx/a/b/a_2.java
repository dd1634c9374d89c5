// Stand-in for RxAndroid's AndroidSchedulers (obfuscated name rx.a.b.a_2): hands on to rx.android.schedulers.AndroidSchedulers.
package rx.a.b;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class a_2 {
    private a_2() {
    }

    /** mainThread(). */
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
