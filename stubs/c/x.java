// Stand-in for OkHttp's OkHttpClient (obfuscated name c.x): hands on to okhttp3.OkHttpClient.
// When the "myappfinder.webServer" setting names a local server (local.web.PageServer), each
// request goes there instead, with the original host as the first path segment.
package c;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class x {
    private final OkHttpClient client;

    public x() {
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            okhttp3.Request request = chain.request();
            String server = System.getProperty("myappfinder.webServer");
            if (server == null) {
                return chain.proceed(request);
            }
            okhttp3.HttpUrl url = request.url();
            okhttp3.HttpUrl local = okhttp3.HttpUrl.get(server).newBuilder()
                    .addPathSegment(url.host() + (url.port() == okhttp3.HttpUrl.defaultPort(url.scheme()) ? "" : ":" + url.port()))
                    .addEncodedPathSegments(url.encodedPath().substring(1))
                    .encodedQuery(url.encodedQuery())
                    .build();
            return chain.proceed(request.newBuilder().url(local).build());
        }).build();
    }

    /** newCall. */
    public Call a(aa request) {
        return new Call(client.newCall(request.request));
    }

    /** OkHttp's Call: {@code b()} executes it on the calling thread. */
    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        /** execute. */
        public ac b() throws IOException {
            return new ac(call.execute());
        }
    }
}
