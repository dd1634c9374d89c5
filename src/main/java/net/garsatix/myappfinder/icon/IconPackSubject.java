/*
 * Broadcasts published objects to current subscribers only. The serialized wrapper lets publish be
 * called from several threads at once, and getSubject exposes the stream typed as an Observable.
 */
package net.garsatix.myappfinder.icon;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class IconPackSubject {

    private final Subject<Object, Object> subject = new SerializedSubject<Object, Object>(PublishSubject.create());

    public Observable<Object> getSubject() {
        return subject;
    }

    public void publish(Object data) {
        subject.onNext(data);
    }

}
