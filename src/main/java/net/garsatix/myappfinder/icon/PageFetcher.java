/*
 * Downloads a page body as a string, blocking, through one OkHttpClient shared by all instances,
 * and sends the device's http.agent property as User-Agent. IOException is rethrown unchecked
 * through Exceptions.propagate, so an Rx chain receives it as onError; the status code is not
 * checked.
 */
package net.garsatix.myappfinder.icon;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

public class PageFetcher
        implements Func1<String, String> {

    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public String call(String pageUrl) {
        Request request = new Request.Builder()
                .url(pageUrl)
                .header("User-Agent", System.getProperty("http.agent"))
                .build();
        try {
            return client.newCall(request).execute().body().string();
        } catch (IOException e) {
            throw Exceptions.propagate(e);
        }
    }
}
