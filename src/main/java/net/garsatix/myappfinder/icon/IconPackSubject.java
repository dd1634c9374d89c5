package net.garsatix.myappfinder.icon;

public class IconPackSubject {

    private final rx.g.c_2<Object, Object> subject = new rx.g.b_2<Object, Object>(rx.g.a_2.c());

    public rx.b_2<Object> getSubject() {
        return subject;
    }

    public void publish(Object data) {
        subject.a_(data);
    }

}
