// Stand-in for OkHttp's OkHttpClient (obfuscated name c.x): hands on to okhttp3.OkHttpClient.
package c;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class x {
    private final OkHttpClient client;

    public x() {
        client = new OkHttpClient();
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
