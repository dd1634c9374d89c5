// Stand-in for the web the app reads pages from (the Play Store details pages and the pages a
// shared link names), which can't be reached here: a small HTTP server on 127.0.0.1 serving the
// pages a run puts there, keyed by their path and query. Starting it sets the
// "myappfinder.storeServer" setting, which RecentChangeBinder reads instead of the store's own
// address; a shared link names this server directly. Unknown pages get 404.
package local.web;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageServer {
    public static final String SETTING = "myappfinder.storeServer";

    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private HttpServer server;
    private String previousSetting;

    /** Serves body for url; its scheme and host are left out ("/path?query" is the key). */
    public void put(String url, String body) {
        pages.put(key(URI.create(url)), body);
    }

    private static String key(URI uri) {
        String query = uri.getRawQuery();
        return uri.getRawPath() + (query == null ? "" : "?" + query);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = pages.get(key(exchange.getRequestURI()));
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        previousSetting = System.getProperty(SETTING);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, base);
        return base;
    }

    /** Stops serving and puts the setting back as it was before start. */
    public void stop() {
        if (previousSetting == null) {
            System.clearProperty(SETTING);
        } else {
            System.setProperty(SETTING, previousSetting);
        }
        server.stop(0);
    }
}
