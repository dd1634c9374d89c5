/*
 * Builds and caches one Retrofit TagApi for the tag server. The base URL is read once from the
 * myappfinder.tagServer system property and falls back to a fixed default. Every request passes
 * through an interceptor that sets two headers before the Gson-backed Retrofit call runs.
 */
package net.garsatix.myappfinder.io;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Read when the class loads, so setting the property later has no effect. Retrofit rejects a
     * base URL that has a path not ending in a slash.
     */
    private static final String BASE_URL = System.getProperty("myappfinder.tagServer", "https://tag-server.example");
    private static TagApi service;

    public static TagApi getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // header() replaces any value already set. The locale prints in
                            // underscore form, e.g. en_US, and the version code is always
                            // 2147483647.
                            return chain.proceed(chain
                                    .request()
                                    .newBuilder()
                                    .header("Accept-Language",
                                            Locale.getDefault().toString())
                                    .header("App-Version-Code",
                                            String.valueOf(Integer.MAX_VALUE))
                                    .build());
                        }
                    })
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(TagApi.class);
        }

        return service;
    }
}
