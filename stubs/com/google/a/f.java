// Stand-in for Gson's Gson (obfuscated name com.google.a.f): hands on to com.google.gson.Gson.
package com.google.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class f {
    private final Gson gson;

    public f() {
        this(new Gson());
    }

    f(Gson gson) {
        this.gson = gson;
    }

    /** fromJson(String, Class). */
    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /** fromJson(JsonReader, Type). */
    public <T> T a(com.google.a.d.a_2 reader, Type typeOfT) {
        return gson.fromJson(reader, typeOfT);
    }

    /** toJson(Object). */
    public String a(Object src) {
        return gson.toJson(src);
    }

    /** toJson(Object, Type). */
    public String a(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    /** toJson(Object, Appendable). */
    public void a(Object src, Appendable writer) {
        gson.toJson(src, writer);
    }
}
