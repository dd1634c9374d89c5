package net.garsatix.myappfinder.icon;

import c.aa;
import c.x;

import java.io.IOException;

import rx.c.e_2;

public class PageFetcher
        implements e_2<String, String> {

    private static final x client = new x();

    @Override
    public String a(String pageUrl) {
        aa request = new aa.a_2()
                .a(pageUrl)
                .b("User-Agent", System.getProperty("http.agent"))
                .a();
        try {
            return client.a(request).b().g().string();
        } catch (IOException e) {
            throw rx.b.b_2.a(e);
        }
    }
}
