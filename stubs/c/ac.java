// Stand-in for OkHttp's Response (obfuscated name c.ac): hands on to okhttp3.Response.
package c;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ac {
    private final Response response;

    ac(Response response) {
        this.response = response;
    }

    /** code. */
    public int b() {
        return response.code();
    }

    /** body. */
    public ResponseBody g() {
        return response.body();
    }
}
