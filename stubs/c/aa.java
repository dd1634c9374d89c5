// Stand-in for OkHttp's Request (obfuscated name c.aa): hands on to okhttp3.Request.
package c;

import okhttp3.Request;

public class aa {
    final Request request;

    aa(Request request) {
        this.request = request;
    }

    /** Request.Builder. */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url. */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /**
         * header. A null value (for example an unset "http.agent" property off-device) leaves the
         * header out instead of failing.
         */
        public a_2 b(String name, String value) {
            if (value != null) {
                builder.header(name, value);
            }
            return this;
        }

        /** build. */
        public aa a() {
            return new aa(builder.build());
        }
    }
}
